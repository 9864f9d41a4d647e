/*
 * Turns push-service callbacks into app actions. Most callbacks only log. A tapped notification
 * has its JSON content parsed into a numeric type and a detail object, then is routed either to a
 * screen or to a forced return to login. Every screen is started with FLAG_ACTIVITY_NEW_TASK
 * because the callback context need not be an Activity. The constructor stores an application
 * context in static state, and the logout path later uses it to restart push.
 */
package cn.alvarel.alvarel2cv3.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.alvarel.alvarel2cv3.AppActivityStack;
import cn.alvarel.alvarel2cv3.activity.ActiveMainActivity_;
import cn.alvarel.alvarel2cv3.activity.AnnouncementDetailActivity_;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiCommitActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiWithAnalyActivity_;
import cn.alvarel.alvarel2cv3.activity.LoginActivity_;
import cn.alvarel.alvarel2cv3.activity.RefreshWebActivity_;
import cn.alvarel.alvarel2cv3.push.PushCallback;
import cn.alvarel.alvarel2cv3.push.PushMessage;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送回调接口实现
 */

public class PushInterfaceImpl implements PushCallback {
    /**
     * Static but assigned by the constructor, so each new instance overwrites it for all;
     * restartToLogin reads it, and that is reached only from onNotificationClick, after an
     * instance exists.
     */
    private static Context appContext;

    public static boolean pushEnabled = false;

    public PushInterfaceImpl(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onRegister(Context context, String regId) {
        Log.i("PushInterfaceImpl", "onRegister: "+regId);
    }

    @Override
    public void onPaused(Context context) {
        Log.i("PushInterfaceImpl", "onPaused: ");
    }

    @Override
    public void onResume(Context context) {
        Log.i("PushInterfaceImpl", "onResume: ");
    }

    @Override
    public void onMessage(Context context, PushMessage cPushMessage) {
        Log.i("PushInterfaceImpl", "onMessage: ");

    }

    @Override
    public void onNotificationClick(Context context, PushMessage cPushMessage) {
        try {
            // optInt gives 0 when "type" is missing or not a number, and 0 selects the
            // login-restart branch. optString returns "" for a missing "detail", and new
            // JSONObject("") throws, so such a message is caught below and nothing is dispatched.
            // A detail sent as a nested object comes back as its JSON text and parses normally.
            JSONObject data = new JSONObject(cPushMessage.getContent());
            dispatchPushMessage(data.optInt("type"), new JSONObject(data.optString("detail")), context);
        } catch (JSONException e) {
            // Only JSONException is caught, so a malformed payload is printed and the tap does
            // nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onCustomMessage(Context context, PushMessage cPushMessage) {
        Log.i("PushInterfaceImpl", "onCustomMessage: ");
    }

    @Override
    public void onAlias(Context context, String alias) {
        Log.i("PushInterfaceImpl", "onAlias: ");
    }

    private static void dispatchPushMessage(int type, JSONObject detail, Context context) {

        // Types not listed fall to the empty default and are ignored.
        switch (type) {
            case 0:
                restartToLogin(context);
                break;
            case 1:
                // function_id receives the switch value, so it is always 1 here.
                AnnouncementDetailActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).extra("noticep_id", detail.optInt("id")).extra("function_id", type).start();
                break;
            case 6:
            case 7:
                // Types 6 and 7 open the same screen. class_id is read from the record returned by
                // Utils.getPersonal, so that record and its details must be present.
                ActiveMainActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).
                        extra("activity_id", detail.optInt("id")).
                        extra("class_id", Utils.getPersonal(context).getDetails().getClass_id()).
                        extra("type_name", detail.optString("type_name")).
                        extra("comment_index_id", detail.optInt("comment_index_id")).start();
                break;
            case 10:
                // A have_tem of 1 chooses the analysis screen. Any other value, including 0 for a
                // missing key, chooses the commit screen. Both screens get identical extras.
                if (detail.optInt("have_tem") == 1) {
                    LianXiWithAnalyActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).
                            extra("exercise_id", detail.optInt("id")).
                            extra("course_name", detail.optString("course_name")).
                            extra("exit_answer", "").
                            extra("activity_key", 2).
                            extra("is_error_ben", 0).start();
                } else {
                    LianXiCommitActivity_.intent(context)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .extra("exercise_id", detail.optInt("id"))
                            .extra("course_name", detail.optString("course_name"))
                            .extra("exit_answer", "")
                            .extra("activity_key", 2)
                            .extra("is_error_ben", 0).start();
                }
                break;
            case 11:
            case 12:
                // optString gives "" for a missing key, so no screen opens. Otherwise the value is
                // appended to the API base address.
                String url = detail.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    RefreshWebActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).
                            extra("url", HttpRequest.getApiBaseUrl(context) + url).start();
                }
                break;
            default:
        }
    }

    private static void restartToLogin(Context context) {
        // Push is restarted with the stored application context before either branch runs.
        Utils.startPush(appContext);
        // If the home screen is not on the stack, only the cached user data is cleared and no
        // screen opens. If it is, every tracked activity is closed, data is cleared through the
        // application context, and the login screen starts in a new task.
        if (!isHomeIndexOnStack()) {
            CacheUtils.clearUserData(context);
        } else {
            if (context != null) {
                AppActivityStack.getInstance().exitApp(context);
                CacheUtils.clearUserData(context.getApplicationContext());
                LoginActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            }
        }
    }

    public static boolean isHomeIndexOnStack() {
        // Matches by the home index activity's class name, so the answer is only as current as
        // AppActivityStack's record of open activities.
        return AppActivityStack.getInstance().isActivityOpen(HomeIndexActivity_.class.getName());
    }
}
