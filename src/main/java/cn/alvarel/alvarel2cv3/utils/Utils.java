/*
 * Static helpers shared across the app. They cover unit and screen conversion, URL assembly, date
 * and label formatting, list setup, logout, and image compression with the result delivered on the
 * main thread. The session getters read the login user, relation, personal, school and course
 * models from the K12Application singleton first. When a model is missing there, they load it from
 * CacheUtils under a fixed key and store it back in memory. getBaseUrl, getUploadUrl and the image
 * URL builders depend on that login user. The logout methods clear the same in-memory models, so
 * they must run before a new login refills them.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.AppActivityStack;
import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LoginActivity_;
import cn.alvarel.alvarel2cv3.compress.CompressListener;
import cn.alvarel.alvarel2cv3.compress.ImageCompressor;
import cn.alvarel.alvarel2cv3.push.PushHelper;
import cn.alvarel.alvarel2cv3.push.utils.Target;
import cn.alvarel.alvarel2cv3.response.CourseModel;
import cn.alvarel.alvarel2cv3.response.PersonalModel;
import cn.alvarel.alvarel2cv3.response.RelationModel;
import cn.alvarel.alvarel2cv3.response.SchoolInfoModel;
import cn.alvarel.alvarel2cv3.response.User;
import cn.alvarel.alvarel2cv3.service.WebSocketService;
import cn.alvarel.alvarel2cv3.widget.AvatarDrawableFactory;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Uses scaledDensity, so the user's font-size setting is part of the result, with the same
     * half-pixel rounding as dpToPx.
     */
    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static String getTopActivityName(Activity context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is requested; its top activity's short class name is cut after the
        // last dot, so ".activity.LoginActivity" yields "LoginActivity".
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager.getRunningTasks(1);
        String className = null;
        if (runningTaskInfoList != null) {
            String cmpNameTemp = runningTaskInfoList.get(0).topActivity.getShortClassName().toString();
            className = cmpNameTemp.substring(cmpNameTemp.lastIndexOf(".") + 1, cmpNameTemp.length());
        }
        return className;
    }


    public static int getScreenHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own "status_bar_height" dimension by name in the "android"
        // package and returns it in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 获取当前登录用户
     */
    public static User getLoginUser(Context context) {
        // Memory comes first; on a miss the cached "Login_Info" object is loaded and written back
        // to the application. A null from the cache is stored as well, so the next call reads the
        // cache again.
        User user = null;
        if (K12Application.getInstance().getLoginUser() == null) {
            user = (User) CacheUtils.get(context, "Login_Info");
            K12Application.getInstance().setUser(user);
        } else {
            user = K12Application.getInstance().getLoginUser();
        }
        return user;
    }

    public static RelationModel.ListEntity getRelation(Context context) {
        // Same memory-then-cache lookup as getLoginUser, under the cache key "Relation", which
        // saveRelation writes.
        RelationModel.ListEntity relation;
        if (K12Application.getInstance().getRelation() == null) {
            relation = (RelationModel.ListEntity) CacheUtils.get(context, "Relation");
            K12Application.getInstance().setRelation(relation);
        } else {
            relation = K12Application.getInstance().getRelation();
        }
        return relation;
    }

    public static PersonalModel getPersonal(Context context){
        // Memory-then-cache lookup under "Person_Info"; getImServerUrl and getWsUrl read their
        // server addresses from this model.
        PersonalModel personalModel;
        if (K12Application.getInstance().getPersonalInfo() == null) {
            personalModel = (PersonalModel) CacheUtils.get(context, "Person_Info");
            K12Application.getInstance().setPersonalInfo(personalModel);
        } else {
            personalModel = K12Application.getInstance().getPersonalInfo();
        }
        return personalModel;
    }

    public static SchoolInfoModel getSchoolInfo(Context context){
        // Memory-then-cache lookup under "School_Info".
        SchoolInfoModel schoolInfoModel;
        if(K12Application.getInstance().getSchoolInfo() == null){
            schoolInfoModel = (SchoolInfoModel) CacheUtils.get(context,"School_Info");
            K12Application.getInstance().setSchoolInfo(schoolInfoModel);
        }else{
            schoolInfoModel = K12Application.getInstance().getSchoolInfo();
        }
        return schoolInfoModel;
    }

    public static CourseModel getCourseInfo(Context context){
        // Memory-then-cache lookup under "Course_Info".
        CourseModel courseModel;
        if(K12Application.getInstance().getCourse() == null){
            courseModel = (CourseModel) CacheUtils.get(context,"Course_Info");
            K12Application.getInstance().setCourse(courseModel);
        }else{
            courseModel = K12Application.getInstance().getCourse();
        }
        return courseModel;
    }

    /**
     * Draws a circular avatar with a light grey 1-pixel border. With a URL it loads the image and
     * rotates it by its EXIF orientation. Without one it draws the first character of the name on
     * a colour chosen by sex, with the border width given in dp.
     */
    public static void loadAvatar(Context context, String name, String sex, SimpleDraweeView avatar, String url,int width) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        roundingParams.setBorder(Color.parseColor("#D8D8D8"), 1.0F);
        avatar.getHierarchy().setRoundingParams(roundingParams);
        if (!TextUtils.isEmpty(url)) {
            avatar.setImageURI(Uri.parse(Utils.getImageUrl(context, url)));
            Matrix matrix = new Matrix();
            // getImageRotation reads EXIF from the raw url string; when that fails, it returns 0
            // and the image is left unrotated.
            matrix.setRotate(getImageRotation(url));
            avatar.setImageMatrix(matrix);
        } else {
            if (TextUtils.isEmpty(name)) {
                // A single space keeps substring(0, 1) below valid when no name is given.
                name = " ";
            }
            // Sex "0" picks the women's colour; any other value picks the men's.
            int avatarColor = sex.equals("0") ? context.getResources().getColor(R.color.no_avatar_women) : context.getResources().getColor(R.color.no_avatar_man);
            Drawable textDrawable = AvatarDrawableFactory.getInstance().newBuilder().setBorderColor(Color.WHITE).setBorderWidth(Utils.dpToPx(context, width)).build().createDrawable(name.substring(0, 1), avatarColor);
            avatar.setImageDrawable(textDrawable);
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the rotated tags, and 0 for
     * every other tag or when the file cannot be read.
     */
    public static float getImageRotation(String url) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(url);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * 时间计算
     *
     * @param timec 时间戳
     * @return 描述
     */
    public static String formatTimeAgo(String timec) {
        long now = System.currentTimeMillis() / 1000;
        long comp = 0l;
        // A string longer than 10 characters is taken as milliseconds and divided down to seconds;
        // shorter strings are taken as seconds.
        if(timec.length()>10){
            comp = now - (Long.parseLong(timec)/1000);
        }else{
            comp = now - Long.parseLong(timec);
        }

        // A timestamp in the future gives a negative difference and also falls into this "just
        // now" case.
        if (comp <= 10)
            return "刚刚";
        if (comp <= 60 && comp > 10) {
            return comp + "秒前";
        }
        if (comp > 60 && comp <= 60 * 60) {
            // Integer division rounds down: a difference of 150 seconds gives 150 / 60 = 2
            // minutes.
            return comp / 60 + "分钟前";
        }
        if (comp > 60 * 60 && comp <= 60 * 60 * 24) {
            return comp / (60 * 60) + "小时前";
        }
        if (comp > 60 * 60 * 24) {
            // Anything older than 24 hours is shown as a plain yyyy-MM-dd date instead of a
            // relative time.
            return formatDate(timec,1);
        }
        return "刚刚";

    }

    /**
     * 将时间戳格式化为指定类型的日期字符串
     *
     * @param str  时间戳（秒或毫秒），为空时取当前时间
     * @param type 格式类型
     * @return 日期字符串
     */
    public static String formatDate(String str, int type) {
        SimpleDateFormat format = null;
        // Types 1 to 7 choose the pattern; a type outside that range leaves format null.
        switch (type) {
            case 1:
                format = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 2:
                format = new SimpleDateFormat("MM月dd日");
                break;
            case 3:
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                break;
            case 4:
                format = new SimpleDateFormat("yyyy.MM.dd");
                break;
            case 5:
                format = new SimpleDateFormat("yyyy年MM月dd日 EEEE");
                break;
            case 6:
                format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                break;
            case 7:
                format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                break;
        }
        //默认为当前日期
        if(TextUtils.isEmpty(str)){
            // The current time is 13 digits long, so the length check below treats it as
            // milliseconds.
            str = String.valueOf(System.currentTimeMillis());
        }
        // The same length rule as formatTimeAgo: more than 10 digits means milliseconds; otherwise
        // seconds are multiplied by 1000.
        return format.format(new Date(str.length()>10 ? Long.parseLong(str) : Long.parseLong(str) * 1000));
    }

    /**
     * Builds the Chinese numeral for 1 to 100 from a hundreds part, a tens part and a units part.
     * For example, 15 gives "十五" because a tens digit of 1 drops its numeral, and 20 gives "二十". 0
     * and values above 100 return an empty string.
     */
    public static String toChineseNumber(int number) {
        String res = "";
        String unit[] = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

        if (number > 00 && number <= 100) {
            int gw = number / 100;
            if (gw > 0) {
                res = res + unit[gw - 1] + "百";
            }
            gw = number / 10;
            // At 100, number / 10 is 10; reducing it mod 10 gives 0, so no tens part follows "一百".
            if (gw >= 10) {
                gw = gw % 10;
            }
            if (gw > 0) {
                res = res + (gw > 1 ? unit[gw - 1] : "") + "十";
            }
            gw = number % 10;
            if (gw != 0) {
                res = res + unit[gw - 1];
            }

        } else {
            res = "";
        }
        return res;
    }

    public static Uri parseUri(String imgUrl) {
        return Uri.parse(imgUrl);
    }

    public enum IMGTYPE {WH, MAX_WH, MAX_W_SCALE}

    /**
     * Empty input yields a fixed placeholder URL. A path starting with "/storage/" is a local file
     * and is returned unchanged; anything else is prefixed with the login user's file server base.
     */
    public static String getFullUrl(Context context, String str) {
        String url = null;
        if (TextUtils.isEmpty(str)) {
            url = "http://error";
        } else {
            if (str.startsWith("/storage/")) {
                url = str;
            } else {
                url = getBaseUrl(context) + str;
            }
        }
        return url;
    }

    /**
     * 获取图片路径
     */
    public static String getImageUrl(Context ctx, String str) {
        // Width and height of 0 skip every resize suffix, so this returns the full URL of the
        // original image.
        return buildImageUrlWithSize(ctx, str, 0, 0, IMGTYPE.WH);
    }

    public static String buildImageUrl(Context context, String str, int with, int height, IMGTYPE imgType) {
        String url = null;
        if (TextUtils.isEmpty(str)) {
            url = "http://error";
        } else {
            if (str.startsWith("http") || str.startsWith("file://")) {
                url = str;
            } else {
                String baseUrl = getBaseUrl(context);
                StringBuffer buffer = new StringBuffer(baseUrl);
                buffer.append(str);
                if (with > 0) {
                    switch (imgType) {
                        case WH:
                            if (height > 0) {
                                buffer.append("?imageView2/1/w/").append(with).append("/h/").append(height).append("/interlace/1");
                            }
                            break;
                        case MAX_WH:
                            if (height > 0) {
                                buffer.append("?imageView2/2/w/").append(with).append("/h/").append(height).append("/interlace/1");
                            }
                            break;
                        case MAX_W_SCALE:
                            buffer.append("?imageView2/2/w/").append(with).append("/interlace/1");
                            break;
                    }
                }
                url = buffer.toString();
            }
        }
        return url;
    }

    /**
     * Converts the sizes from dp to px first: 50 dp by 50 dp at density 2 with WH appends
     * "?imageView2/1/w/100/h/100/interlace/1".
     */
    public static String buildImageUrlWithSize(Context context, String str, int with, int height, IMGTYPE imgType) {
        return buildImageUrl(context, str, dpToPx(context, with), dpToPx(context, height), imgType);
    }

    /**
     * Unlike getFullUrl, empty input gives an empty string, only an "http" prefix counts as
     * complete, and the base comes from the application context rather than a caller's.
     */
    public static String ensureFullUrl(String imgUrl) {
        String url = null;
        if (TextUtils.isEmpty(imgUrl)) {
            url = "";
        } else {
            if (!imgUrl.startsWith("http")) {
                String baseUrl = getBaseUrl(K12Application.getInstance().getApplicationContext());
                url = baseUrl + imgUrl;
            } else {
                url = imgUrl;
            }
        }
        return url;
    }

    public static String getBaseUrl(Context context) {
        User user = Utils.getLoginUser(context.getApplicationContext());
        String url = "";
        // With no logged-in user in memory or cache this throws, so every URL builder above
        // requires a login first.
        if (user == null) {
            throw new NullPointerException("登陆接口为空,请尝试别的网络请求接口");
        } else {
            if (TextUtils.isEmpty(user.getFile())) {
                // Used when the user record carries no file server address.
                url = "http://203.0.113.10:8000";
            } else {
                url = user.getFile();
            }
        }
        return url;
    }

    public static String getUploadUrl(Context context) {
        User user = Utils.getLoginUser(context.getApplicationContext());
        String url = "";
        if (user == null) {
            throw new NullPointerException("登陆接口为空,请尝试别的网络请求接口");
        } else {
            if (TextUtils.isEmpty(user.getFile_up())) {
                url = "http://203.0.113.10:8000/shard_upload";
            } else {
                // "shard_upload" is appended with no separator, so the stored upload address must
                // supply the trailing slash itself.
                url = user.getFile_up() + "shard_upload";
            }
        }
        return url;
    }

    public static String getRelationTitle(int index) {
        String title = "";

        // 0 and any index outside 1 to 3 give an empty title.
        switch (index) {
            case 0:
                title += "";
                break;
            case 1:
                title += "爸爸";
                break;
            case 2:
                title += "妈妈";
                break;
            case 3:
                title += "亲属";
                break;
        }
        return title;
    }

    public static void setExerciseStatus(TextView textView, int status) {
        // Codes 1 to 7 set both the label and the background colour; any other code leaves the
        // view unchanged.
        switch (status) {
            case 1:
                textView.setText("已提交");
                textView.setBackgroundResource(R.color.exercise_commit);
                break;
            case 2:
                textView.setText("已订正");
                textView.setBackgroundResource(R.color.exercise_dingzheng);
                break;
            case 3:
                textView.setText("未提交");
                textView.setBackgroundResource(R.color.exercise_uncommit);
                break;
            case 4:
                textView.setText("未订正");
                textView.setBackgroundResource(R.color.exercise_undingzheng);
                break;
            case 5:
                textView.setText("已批阅");
                textView.setBackgroundResource(R.color.exercise_yipiyue);
                break;
            case 6:
                textView.setText("未开始");
                textView.setBackgroundResource(R.color.exercise_unstrart);
                break;
            case 7:
                textView.setText("已过期");
                textView.setBackgroundResource(R.color.exercise_timeout);
                break;
        }
    }

    public static void setupLinearLayout(Context context, RecyclerView recyclerView) {
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        // setHasFixedSize tells the list that item changes never alter its own size; auto-measure
        // lets the layout manager measure wrapped content.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(manager);
    }

    public static void setupGridLayout(Context context, RecyclerView recyclerView, int span) {
        GridLayoutManager manager = new GridLayoutManager(context, span);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(manager);
    }

    public static String generateFilePath(Context context, String suffix) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HHmmss");
        StringBuffer path = new StringBuffer();
        // Suffix "1" builds an image path and "2" an audio path, each as type/school
        // code/yyyy/MM/dd/HHmmss-NNNN with its extension. Any other suffix gives an empty string.
        // The relation must be available, since its school code is read directly.
        switch (suffix) {
            case "1":
                path.append("img/").append(getRelation(context).getSchool_code()).append("/").append(sdf.format(new Date())).append("-").append(randomInRange(1000, 9999)).append(".jpg");
                break;
            case "2":
                path.append("audio/").append(getRelation(context).getSchool_code()).append("/").append(sdf.format(new Date())).append("-").append(randomInRange(1000, 9999)).append(".mp3");
                break;
        }
        return path.toString();
    }

    private static int randomInRange(int min, int max) {
        Random random = new Random();
        // nextInt(max) is in 0..max-1; taking it modulo (max - min + 1) gives 0..max-min, and
        // adding min gives min..max. With 1000 and 9999 that is always a four-digit number.
        return random.nextInt(max) % (max - min + 1) + min;
    }

    public static void hideKeyboard(Activity activity) {

        try {
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // When no view has focus, getCurrentFocus returns null and the resulting
                    // exception is caught below, so the call then does nothing.
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String generateUuid() {
        // Gives 32 upper-case hexadecimal characters with the dashes removed.
        return UUID.randomUUID().toString().toUpperCase().replaceAll("-", "");
    }

    public static com.facebook.drawee.interfaces.DraweeController loadImage(Uri uri) {
        // Auto-play makes animated images start as soon as they load.
        return com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and so false; a network that exists but is still connecting
        // also gives false.
        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    /**
     * Clears the in-memory session and exits the app but keeps the disk cache, so the getters
     * above reload the same user on the next start.
     */
    public static void logout(Context context){
        // The socket is closed only when the home screen recorded the service intent it started.
        if(HomeIndexActivity.serviceIntent!=null){
            context.stopService(HomeIndexActivity.serviceIntent);
            WebSocketService.closeSocket(true);
        }
        K12Application.getInstance().setToken(null);
        K12Application.getInstance().setUser(null);
        K12Application.getInstance().setSchoolInfo(null);
        K12Application.getInstance().setCourse(null);
        K12Application.getInstance().setPersonalInfo(null);
        K12Application.getInstance().setRelation(null);
        AppActivityStack.getInstance().exitApp(context);
    }

    /**
     * Clears the disk cache first, so the session getters cannot reload the old user. It then
     * stops the socket service, clears memory and exits the activity stack, and only after that
     * starts the login screen.
     */
    public static void logoutAndGoLogin(Context context){
        CacheUtils.clear(context);
        if(HomeIndexActivity.serviceIntent!=null){
            context.stopService(HomeIndexActivity.serviceIntent);
            WebSocketService.closeSocket(true);
        }
        K12Application.getInstance().setToken(null);
        K12Application.getInstance().setUser(null);
        K12Application.getInstance().setSchoolInfo(null);
        K12Application.getInstance().setCourse(null);
        K12Application.getInstance().setPersonalInfo(null);
        K12Application.getInstance().setRelation(null);
        AppActivityStack.getInstance().exitApp(context);
        LoginActivity_.intent(context).start();
    }

    public static String getVersionName(Context context) {
        // Returned when the package lookup fails.
        String version = "无";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Appends the score unit; an empty or null score shows "-".
     */
    public static String formatScore(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = str + "分";
        } else {
            str = "-";
        }
        return str;
    }

    public static String getImServerUrl(Context context) {
        String url = "";
        // Uses a built-in default when the personal model has no IM address; otherwise it makes
        // sure the address ends with "/" so paths can be appended.
        if (TextUtils.isEmpty(getPersonal(context).getIm_url())) {
            url = "http://203.0.113.20:8080/";
        } else {
            if (!getPersonal(context).getIm_url().endsWith("/")) {
                url = getPersonal(context).getIm_url()+"/";
            } else {
                url = getPersonal(context).getIm_url();
            }
        }
        return url;
    }

    public static String getWsUrl(Context context) {
        String imServer = "";
        // Falls back to a built-in WebSocket address when the personal model gives none.
        if (TextUtils.isEmpty(getPersonal(context).getIm_server())) {
            imServer = "ws://203.0.113.20:9503";
        } else {
            imServer = getPersonal(context).getIm_server();
        }
        return imServer;
    }

    public static void saveRelation(Context mContext, RelationModel.ListEntity relationModel) {
        // Writes both the disk cache and memory, so getRelation returns the new value whether or
        // not memory is later cleared.
        CacheUtils.put(mContext, "Relation", relationModel);
        K12Application.getInstance().setRelation(relationModel);
    }

    public static String getPushType(Target target) {
        String type;
        // JPUSH and any unlisted target map to "1", MIUI to "2", EMUI to "3".
        switch (target) {
            case JPUSH:
                type = "1";
                break;
            case EMUI:
                type = "3";
                break;
            case MIUI:
                type = "2";
                break;
            default:
                type = "1";
                break;
        }
        return type;
    }


    public static boolean isValidPhone(String mobiles){
        // Matches exactly 11 digits that start with 1, where the second digit is one of 3, 4, 5, 7
        // or 8.
        String telRegex = "^1(3|4|5|7|8)\\d{9}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    public interface StringCallback {
        void onResult(String result);
    }

    /**
     * Compresses the image at quality 3, then passes a path to the callback on the main thread.
     * That path is the compressed file on success, or the original filePath if compression fails.
     */
    public static void compressAndUpload(Context context, String filePath, final StringCallback callback) {
        ImageCompressor.getInstance(context).load(new File(filePath)).setQuality(3).setCompressListener(new CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                notifyPath(file.getAbsolutePath(),callback);
            }

            @Override
            public void onError(Throwable e) {
                // The file that could not be compressed is handed on as it is, so the caller's
                // upload still runs and reports its own result.
                notifyPath(filePath, callback);
            }
        }).compress();
    }

    private static void notifyPath(final String path,final StringCallback callback) {
        // With no callback there is nothing to deliver. An empty path also returns early, so in
        // that case the callback is never called.
        if (callback == null) return;
        synchronized (Utils.class) {
            if(TextUtils.isEmpty(path)){
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting to the main looper means onResult always runs on the UI thread, whichever
            // thread the compressor reported on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(path);
                }
            });
        }
    }

    public static boolean isHomeActivityOnTop(){
        // Asks the activity stack whether the generated HomeIndexActivity_ class is open, by its
        // fully qualified name.
        return AppActivityStack.getInstance().isActivityOpen(HomeIndexActivity_.class.getName());
    }

    public static void startPush(Context context){
        // A null context is ignored rather than passed to PushHelper.
        if(context==null){
            return;
        }
        PushHelper.start(context);
    }
    public static void stopPush(Context context){
        if(context==null){
            return;
        }
        PushHelper.stop(context);
    }
}
