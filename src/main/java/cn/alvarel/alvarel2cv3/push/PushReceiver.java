/*
 * Receives the push library's broadcasts and acts only when a notification is tapped. The
 * notification's title and extra payload are wrapped in a PushMessage and handed to whatever
 * callback PushHelper holds at that moment.
 */
package cn.alvarel.alvarel2cv3.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Turns the push service's broadcasts into PushMessages for the PushCallback: a tapped
 * notification becomes onNotificationClick with the notification's custom content.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushCallback callback = PushHelper.getCallback();
        // Any other action, or no registered callback, leaves the broadcast unhandled; missing
        // extras arrive as null.
        if (callback != null && JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            callback.onNotificationClick(context, new PushMessage(
                    intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
        }
    }
}
