package cn.alvarel.alvarel2cv3.push;

import android.content.Context;

/**
 * What the app does on push events; PushHelper calls it on the main thread.
 */
public interface PushCallback {
    void onRegister(Context context, String regId);

    void onPaused(Context context);

    void onResume(Context context);

    void onMessage(Context context, PushMessage message);

    void onNotificationClick(Context context, PushMessage message);

    void onCustomMessage(Context context, PushMessage message);

    void onAlias(Context context, String alias);
}
