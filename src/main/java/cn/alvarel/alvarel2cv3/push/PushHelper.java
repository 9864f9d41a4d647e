package cn.alvarel.alvarel2cv3.push;

import android.content.Context;

import cn.alvarel.alvarel2cv3.push.utils.Target;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's side of push: registers with the vendor's service (JPush), hands its events to the
 * PushCallback, and pauses or resumes delivery.
 */
public class PushHelper {
    private static PushHelper instance;
    private static PushCallback callback;
    private Context context;

    /** The one helper, on the application context of the caller. */
    public static synchronized PushHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void init(Context context, boolean debug, PushCallback pushCallback) {
        callback = pushCallback;
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(context);
    }

    public static PushCallback getCallback() {
        return callback;
    }

    public String getRegistrationId() {
        return JPushInterface.getRegistrationID(context);
    }

    public Target getPushChannel() {
        return Target.JPUSH;
    }

    public static void start(Context context) {
        JPushInterface.resumePush(context);
        if (callback != null) callback.onResume(context);
    }

    public static void stop(Context context) {
        JPushInterface.stopPush(context);
        if (callback != null) callback.onPaused(context);
    }
}
