/*
 * Runs the splash-screen startup chain. It resets WebView cookies, asks for storage permission and
 * checks the server for a newer build. It then logs in with the cached user name and password and
 * walks a fixed series of requests: account login, relation list, identity login, school app
 * login, personal info and push registration, ending on the home screen. Each step starts only
 * from the previous step's success callback, and nearly every failure shows a message, opens the
 * login screen and finishes this activity. The fields filled by loadLocalCredentials are read by
 * later steps, and fromPush decides whether the last step opens home or the pushed content.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.alvarel.alvarel2cv3.BaseActivity;
import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.push.PushHelper;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.PersonalModel;
import cn.alvarel.alvarel2cv3.response.RelationModel;
import cn.alvarel.alvarel2cv3.response.UpdateVersionModel;
import cn.alvarel.alvarel2cv3.response.User;
import cn.alvarel.alvarel2cv3.service.ApkDownloader;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Logger;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.WindowFlagHelper;
import cn.alvarel.alvarel2cv3.widget.DialogBuilder2;
import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LauncherActivity_ looks up splashLayout and calls startup once onCreate has set the content
 * view, so startup never runs before the layout exists.
 */
@EActivity
public class LauncherActivity extends BaseActivity {
    /**
     * Cached credentials copied in by loadLocalCredentials. scheduleLogin treats an empty value in
     * either as no saved login, and saveUser writes these field values back after a successful
     * remote login.
     */
    private String userName;
    private String password;
    private boolean multiUser;
    /**
     * Relation cached by an earlier session; handleRelations compares its child's user id with the
     * fresh list to choose which entry to keep.
     */
    private RelationModel.ListEntity relation;
    /**
     * Created while the activity is being constructed on the main thread, so the delayed check in
     * scheduleLogin runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set when the launch Intent uses the push scheme; enterHome reads it to choose between plain
     * home and handlePushIntent.
     */
    private boolean fromPush;

    /**
     * Anchor view for the ToastUtils messages shown by the network callbacks; assigned by
     * LauncherActivity_ before startup runs.
     */
    @ViewById(R.id.splash)
    RelativeLayout splashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the content view is what lets LauncherActivity_ bind splashLayout and call
        // startup.
        setContentView(R.layout.activity_launcher);
    }

    /**
     * Entry point once views are bound. Both branches gate checkUpdate behind the storage
     * permission; when the request is shown, the chain resumes in onRequestPermissionsResult with
     * the same request code 104. A push launch while home is already on top skips the whole login
     * chain and just opens the pushed screen over home.
     */
    @AfterViews
    void startup() {
        // Runs first, so every later WebView load starts from a cookie store holding only the
        // user_type cookie.
        syncCookies();
        if ("push".equals(getIntent().getScheme())) {
            fromPush = true;
            // With home on top, the pushed target opens straight away and the splash closes
            // without checking for updates or logging in again.
            if (Utils.isHomeActivityOnTop()) {
                handlePushIntent();
                finish();
            } else {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            104);
                } else {
                    checkUpdate();
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        104);
            } else {
                checkUpdate();
            }
        }
    }


    /**
     * Builds a back stack of at most two intents from the push URI's query parameters. The jpush
     * value selects the target screen, and home is put beneath it only when home is not already on
     * top. For example, jpush=4 with url=x opens RefreshWebActivity_ at the API base URL followed
     * by x. Numeric parameters go through Integer.valueOf or parseInt, so a missing or non-numeric
     * value throws NumberFormatException.
     */
    private void handlePushIntent() {
        int pushFrom = Integer.valueOf(getIntent().getData().getQueryParameter("jpush"));
        Intent[] intents = new Intent[2];
        if (!Utils.isHomeActivityOnTop()) {
            intents[0] = new Intent(this, HomeIndexActivity_.class);
        } else {
            // This component-less intent is not started while home stays on top, because that
            // branch below starts only intents[1].
            intents[0] = new Intent();
        }
        switch (pushFrom) {
            case 2:
                int noticep_id = Integer.valueOf(getIntent().getData().getQueryParameter("noticep_id"));
                int function_id = Integer.valueOf(getIntent().getData().getQueryParameter("function_id"));
                Intent intent = new Intent(this, AnnouncementDetailActivity_.class);
                intent.putExtra("noticep_id", noticep_id);
                intent.putExtra("function_id", function_id);
                intents[1] = intent;
                break;
            case 3:
                String activeType = getIntent().getData().getQueryParameter("type_name");
                int activeId = Integer.valueOf(getIntent().getData().getQueryParameter("activity_id"));
                int commentId = Integer.valueOf(getIntent().getData().getQueryParameter("comment_index_id"));
                Intent intent2 = new Intent(this, ActiveMainActivity_.class);
                intent2.putExtra("type_name", activeType);
                intent2.putExtra("activity_id", activeId);
                intent2.putExtra("comment_index_id", commentId);
                intent2.putExtra("class_id", Utils.getPersonal(this).getDetails().getClass_id());
                intents[1] = intent2;
                break;
            case 4:
                String url = getIntent().getData().getQueryParameter("url");
                Intent intent3 = new Intent(this, RefreshWebActivity_.class);
                // The pushed path is appended to the base URL with no separator, so any slash
                // between them must come from one of the two strings.
                intent3.putExtra("url", HttpRequest.getApiBaseUrl(this) + url);
                intents[1] = intent3;
                break;
            case 5:
                int status = Integer.parseInt(getIntent().getData().getQueryParameter("have_tem"));
                int id = Integer.valueOf(getIntent().getData().getQueryParameter("exercise_id"));
                String subject = getIntent().getData().getQueryParameter("course_name");
                Intent intent4;
                // have_tem equal to 1 opens the analysis screen; any other value opens the commit
                // screen. Both receive the same extras.
                if (status == 1) {
                    intent4 = new Intent(this, LianXiWithAnalyActivity_.class);
                } else {
                    intent4 = new Intent(this, LianXiCommitActivity_.class);
                }
                intent4.putExtra("exercise_id", id);
                intent4.putExtra("course_name", subject);
                intent4.putExtra("exit_answer", "");
                intent4.putExtra("activity_key", 2);
                intent4.putExtra("is_error_ben", 0);
                intents[1] = intent4;
                break;
            default:
                break;
        }
        // A push of another type only opens home, or nothing when home is already on top.
        if (!Utils.isHomeActivityOnTop()) {
            // With home first in the array, the pushed screen lands on top and Back returns to
            // home; a type with no target starts home alone.
            startActivities(intents[1] == null ? new Intent[]{intents[0]} : intents);
        } else if (intents[1] != null) {
            startActivity(intents[1]);
        }
    }

    /**
     * Returns this package's versionCode, or 0 when the package manager cannot find its own
     * package name, in which case the server is asked about version 0.
     */
    public static int getVersionCode(Context ctx) {

        int versionCode = 0;
        try {

            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;


        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Posts the installed version code to the update endpoint. A failed request does not block
     * startup and falls through to loadLocalCredentials, while success passes the payload to
     * handleVersionInfo.
     */
    private void checkUpdate() {
        int appVersion = getVersionCode(this);
        HttpRequest.post(this, "13/", "cloud/update_version")
                .addHeader("k12code", "cloud")
                .addParams("type", "2")
                .addHeader("k12av", "1.1")
                .addParams("code", String.valueOf(appVersion))
                .build()
                .execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UpdateVersionModel> response) {
                        handleVersion(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        Logger.log("failed check version:" + ret.getMsg());
                        loadLocalCredentials();
                    }

                    public void handleVersion(BaseModel<UpdateVersionModel> versionModelBaseModel) {
                        Logger.log("success check version:" + versionModelBaseModel.toString());
                        handleVersionInfo(versionModelBaseModel.getData());
                    }
                });
    }

    /**
     * Shows the update dialog only when is_latest is not 1 and the URL is non-empty and begins
     * with http; every other case continues with login. For example, is_latest 0, an http URL and
     * mandatory_update 1 give a dialog with quit and update buttons; mandatory_update 0 gives
     * cancel and update.
     */
    private void handleVersionInfo(UpdateVersionModel latetstVersion) {
        if (latetstVersion.getIs_latest() == 1) {
            loadLocalCredentials();
        } else {
            if (TextUtils.isEmpty(latetstVersion.getUrl()) || !latetstVersion.getUrl().startsWith("http")) {
                loadLocalCredentials();
            } else {
                if (latetstVersion.getMandatory_update() == 1) {
                    showUpdateDialog(latetstVersion.getUrl(),true,latetstVersion.getVersion());
                } else {
                   showUpdateDialog(latetstVersion.getUrl(),false,latetstVersion.getVersion());
                }
            }
        }

    }

    /**
     * Optional updates offer cancel, which resumes login; mandatory ones offer quit, which calls
     * Utils.logout instead. The update button starts ApkDownloader and, only for optional updates,
     * continues login while the download runs; for mandatory ones the startup chain goes no
     * further.
     */
    private void showUpdateDialog(final String url,final boolean mandatory,final String version) {
        final DialogBuilder2 dialog = new DialogBuilder2(this);
        dialog.setTitle(getString(android.jiang.com.library.R.string.app_name)).setMessage("发现新版本,版本号:" + version);
        if (!mandatory){
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadLocalCredentials();
                }
            });
        }else{
            dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The callback's parameter is named d, so dialog here is the builder captured
                    // from showUpdateDialog.
                    dialog.dismiss();
                    Utils.logout(LauncherActivity.this);
                }
            });
        }
        dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ApkDownloader(LauncherActivity.this, url, getString(android.jiang.com.library.R.string.app_name),mandatory).startDownload();
                        if (!mandatory){
                            loadLocalCredentials();
                        }
                    }
                }
        ).create()
        ;
        // Back key and outside touches cannot dismiss the dialog, so startup continues only
        // through one of its buttons.
        dialog.getDialog().setCancelable(false);
        dialog.getDialog().setIcon(R.mipmap.ic_launcher);
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Clears all session and persistent cookies, then sets only user_type=2 for the API base URL
     * and flushes the store. CookieSyncManager.createInstance must come before
     * getInstance().sync(), which otherwise throws IllegalStateException.
     */
    private void syncCookies() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(HttpRequest.getApiBaseUrl(this), "user_type=2");
        CookieSyncManager.getInstance().sync();
    }


    @Override
    public void onResume() {
        super.onResume();
        // JPush's resume and pause hooks are called in pairs from the matching lifecycle
        // callbacks.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Reads the values that saveUser and saveRelation stored in an earlier run. The empty-string
     * defaults make scheduleLogin send a first-time user to the login screen.
     */
    private void loadLocalCredentials() {
        userName = CacheUtils.get(this, "UserName", "");
        password = CacheUtils.get(this, "PassWord", "");
        multiUser = CacheUtils.get(this, "IsMultiUser", false);
        relation = (RelationModel.ListEntity) CacheUtils.get(this, "Relation");
        scheduleLogin();
    }

    /**
     * Keeps the splash on screen for 1000 ms before deciding. Remote login is tried only when both
     * the user name and the password are non-empty; otherwise the login screen opens and the
     * splash finishes.
     */
    private void scheduleLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    loginRemote();
                } else {
                    LoginActivity_.intent(LauncherActivity.this).start();
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * First network step of the login chain, sent with the cached credentials. On success saveUser
     * runs before loadRelations, which reads the kid of the login user through Utils.getLoginUser.
     * Failure and no-data replies both show the message and return to the login screen.
     */
    private void loginRemote() {
        HttpRequest.post(this, "6/", "cloud/member/login")
                .addParams("username", userName)
                .addParams("password", password)
                .addHeader("k12code", "cloud")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<User>>() {
                    @Override
                    public void onSuccess(BaseModel<User> response) {
                        handleLogin(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.showLong(splashLayout, ret.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        finish();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        ToastUtils.show(splashLayout, ret.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        finish();
                    }

                    public void handleLogin(BaseModel<User> userBaseModel) {
                        if (userBaseModel != null) {
                            saveUser(userBaseModel.getData());
                            loadRelations();
                        }
                    }
                });
    }

    /**
     * Fetches the relation list for the logged-in account with the cloud token. handleRelations
     * keeps the entry whose child user id matches the cached relation, and sends the user to login
     * when none matches.
     */
    private void loadRelations() {
        HttpRequest.get(this, "6/", "cloud/index_relation_list")
                .with(this)
                .addParams("kid", String.valueOf(Utils.getLoginUser(this).getKid()))
                .addParams("user_type", "2")
                .addHeader("k12token", HttpRequest.getCloudToken(this))
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<RelationModel>>() {
                    @Override
                    public void onSuccess(BaseModel<RelationModel> response) {
                        handleRelations(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(splashLayout, ret.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        finish();
                    }

                    public void handleRelations(BaseModel<RelationModel> relationModelBaseModel) {
                        // count reaches the list size only when no entry matched, because break
                        // skips the increment. Three entries with a match at index 1 leave count
                        // at 1, so login is not shown; no match leaves it at 3, so login opens. An
                        // empty list gives 0 equal to 0 and also opens login.
                        int count = 0;
                        for (int j = 0; j < relationModelBaseModel.getData().getList().size(); j++) {
                            if (relationModelBaseModel.getData().getList().get(j).getChild_list().getUser_id() == relation.getChild_list().getUser_id()) {
                                // Saved with multiUser false before loginIdentity, which builds
                                // all its parameters from Utils.getRelation.
                                saveRelation(relationModelBaseModel.getData().getList().get(j), false);
                                loginIdentity();
                                break;
                            }
                            count++;
                        }
                        if (count == relationModelBaseModel.getData().getList().size()) {
                            LoginActivity_.intent(LauncherActivity.this).start();
                            finish();
                        }
                    }
                });
    }

    /**
     * Exchanges the cloud token and the selected relation's user id, school code and child id for
     * a school token. handleIdentity stores that token on the relation and saves it before
     * loginSchoolApp, whose k12token header comes from HttpRequest.getSchoolToken.
     */
    private void loginIdentity() {
        HttpRequest.post(this, "/mockjsdata/", "school/identity/login")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", HttpRequest.getCloudToken(this))
                .addHeader("k12code", "cloud")
                .addParams("user_id", "" + Utils.getRelation(this).getUser_id())
                .addParams("school_code", Utils.getRelation(this).getSchool_code())
                .addParams("child_user_id", String.valueOf(Utils.getRelation(this).getChild_list().getUser_id()))
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleIdentity(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(splashLayout, ret.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        finish();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        ToastUtils.show(splashLayout, "解析SchoolToken失败,请重试");
                        LoginActivity_.intent(LauncherActivity.this).start();
                        finish();
                    }

                    public void handleIdentity(BaseModel<Object> objectBaseModel) {
                        try {
                            // The data's string form must be JSON text with a school_token key. A
                            // missing key or non-JSON text throws JSONException, which shows the
                            // parse-failure message and returns to login.
                            String schoolToken = new JSONObject(objectBaseModel.getData().toString()).getString("school_token");
                            RelationModel.ListEntity ship = Utils.getRelation(LauncherActivity.this);
                            ship.setSchool_token(schoolToken);
                            Utils.saveRelation(LauncherActivity.this, ship);
                            loginSchoolApp();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(splashLayout, "解析SchoolToken失败,请重试");
                            LoginActivity_.intent(LauncherActivity.this).start();
                            finish();
                        }
                    }
                });
    }

    /**
     * Sends the school token with the relation's school_code as the k12code header, so the
     * relation saved by loginIdentity must hold both. Success moves on to loadPersonalInfo,
     * failure returns to login, and a no-data reply only shows its message.
     */
    private void loginSchoolApp() {
        HttpRequest.get(this, "6/", "school_public/login_app")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", HttpRequest.getSchoolToken(this))
                .addHeader("k12code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleSchoolLogin(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(splashLayout, ret.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        finish();
                    }

                    public void handleSchoolLogin(BaseModel<Object> objectBaseModel) {
                        loadPersonalInfo();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        ToastUtils.show(splashLayout, ret.getMsg());
                    }
                });
    }

    /**
     * Fetches the user's personal info through HttpRequest.schoolGet. The result is stored by
     * savePersonalInfo before registerPush, the last request in the chain.
     */
    private void loadPersonalInfo() {
        HttpRequest.schoolGet(this, "/mockjsdata/", "school_public/my_info")
                .addHeader("k12av", "1.1")
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<PersonalModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PersonalModel> response) {
                        handlePersonalInfo(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(splashLayout, ret.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        finish();
                    }

                    public void handlePersonalInfo(BaseModel<PersonalModel> personalModelBaseModel) {
                        Logger.dump(personalModelBaseModel.toString());
                        savePersonalInfo(personalModelBaseModel.getData());
                        registerPush();
                    }
                });
    }

    /**
     * Stores the info both in CacheUtils under Person_Info and on the K12Application instance.
     */
    private void savePersonalInfo(PersonalModel info) {
        CacheUtils.put(LauncherActivity.this, "Person_Info", info);
        K12Application.getInstance().setPersonalInfo(info);
    }

    /**
     * Also writes IsMultiUser, which loadLocalCredentials reads back on the next launch.
     */
    private void saveRelation(RelationModel.ListEntity info, boolean multiUser) {
        CacheUtils.put(LauncherActivity.this, "Relation", info);
        CacheUtils.put(LauncherActivity.this, "IsMultiUser", multiUser);
        K12Application.getInstance().setRelation(info);
    }

    /**
     * Stores the userName and password fields rather than anything taken from the response, so
     * they must still hold the credentials that just succeeded. The returned User goes under
     * Login_Info and onto K12Application.
     */
    private void saveUser(User info) {
        CacheUtils.put(LauncherActivity.this, "UserName", userName);
        CacheUtils.put(LauncherActivity.this, "PassWord", password);
        CacheUtils.put(LauncherActivity.this, "Login_Info", info);
        K12Application.getInstance().setUser(info);
    }

    /**
     * Without a push registration id, the server call is skipped and HomeIndexActivity_ opens
     * directly, bypassing enterHome. With an id, the id and push channel type are registered with
     * the school server; success calls enterHome, and failure shows a login-failed message and
     * returns to login.
     */
    private void registerPush() {
        String pushId = PushHelper.getInstance(this).getRegistrationId();
        Logger.log("push id =:" + pushId);
        if (TextUtils.isEmpty(pushId)) {
            HomeIndexActivity_.intent(this).start();
            this.finish();
        } else {
            HttpRequest.schoolPost(this, "/mockjsdata/", "school_public/reg_jpush")
                    .addHeader("k12av", "1.1")
                    .addParams("registration_id", pushId)
                    .addParams("platform", "1")
                    .addParams("type", Utils.getPushType(PushHelper.getInstance(this).getPushChannel()))
                    .build()
                    .execute(new NormalCallBack<BaseModel<Object>>() {
                        @Override
                        public void onSuccess(BaseModel<Object> response) {
                            handleJPushRegister(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                        }

                        @Override
                        public void onFail(ws_ret ret) {
                            ToastUtils.show(splashLayout, "登录失败，请重试");
                            LoginActivity_.intent(LauncherActivity.this).start();
                            finish();
                        }

                        public void handleJPushRegister(BaseModel<Object> objectBaseModel) {
                            enterHome();
                        }
                    });
        }
    }

    /**
     * Final step of the chain: Utils.startPush runs first, then either home or the pushed target
     * opens, and finish removes the splash from the back stack in both cases.
     */
    private void enterHome() {
        Utils.startPush(this);
        if (!fromPush) {
            HomeIndexActivity_.intent(this).start();
        } else {
            handlePushIntent();
        }
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the window flags on every focus change, on gaining and on losing focus alike.
        WindowFlagHelper.apply(this, 0);
    }

    /**
     * Handles only code 104, the request made in startup. A grant continues with checkUpdate; a
     * denial shows a notice and skips the version check, going straight to loadLocalCredentials.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 104) {
            // an interrupted request delivers no results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkUpdate();
            } else {
                showToast("权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限", Toast.LENGTH_SHORT);
                loadLocalCredentials();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }
}
