// Stands in for cn.jpush.android.api.JPushInterface (the JPush push vendor SDK), with the static
// members the app calls. It keeps a registration id and the stopped state on the device. While
// push runs it asks the stand-in school server (the app's setting api_base_url, path
// stub/push_poll) for the notifications sent to this id, shows each as a notification, and a tap
// on one broadcasts ACTION_NOTIFICATION_OPENED to the app, as the vendor's SDK does.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "cn.jpush.android";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static final String CHANNEL = "jpush";
    private static final long POLL_MILLIS = 1000;

    private static boolean debug;
    private static Thread poller;
    private static Context pollerContext;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debug) {
            Log.d(TAG, "init, registration id " + id);
        }
        if (!prefs(context).getBoolean(KEY_STOPPED, false)) {
            startPolling(context.getApplicationContext());
        }
    }

    /**
     * Returns the id of this install, made on the first call and kept from then on.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        // The JPush SDK gets this id from its servers, and it can be an empty string until
        // registration finishes; this stub makes one on the device, so it never returns an empty
        // id.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
        synchronized (JPushInterface.class) {
            if (poller != null) poller.interrupt();
            poller = null;
        }
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
        startPolling(context.getApplicationContext());
    }

    private static synchronized void startPolling(final Context app) {
        if (poller != null && pollerContext == app) return;
        if (poller != null) poller.interrupt();
        pollerContext = app;
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        poll(app);
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        try {
                            Thread.sleep(POLL_MILLIS);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "jpush-poll");
        poller.setDaemon(true);
        poller.start();
    }

    /** Asks the server for this id's notifications and shows each one. */
    private static void poll(final Context app) throws Exception {
        int res = app.getResources().getIdentifier("api_base_url", "string", app.getPackageName());
        String base = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("api_base_url", res == 0 ? "" : app.getString(res));
        URL url = new URL(base + "stub/push_poll?registration_id="
                + URLEncoder.encode(getRegistrationID(app), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        JsonObject reply;
        try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            reply = new JsonParser().parse(in).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
        if (reply.get("status").getAsInt() != 1) return;
        for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("list")) {
            final JsonObject n = e.getAsJsonObject();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNotification(app, n.get("msg_id").getAsString(), n.get("title").getAsString(), n.get("content").getAsString());
                }
            });
        }
    }

    private static void showNotification(Context app, String msgId, String title, String content) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL);
        } else {
            builder = new Notification.Builder(app);
        }
        // The JPush SDK puts the notification's text in EXTRA_ALERT and the extra fields, as JSON,
        // in EXTRA_EXTRA; this stub puts the title in EXTRA_ALERT and the content string in
        // EXTRA_EXTRA.
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(EXTRA_ALERT, title)
                .putExtra(EXTRA_EXTRA, content);
        int id = msgId.hashCode();
        builder.setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(app, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    /**
     * The SDK reports page visits to its vendor here; with no vendor service there is nothing to
     * report.
     */
    public static void onResume(Context context) {
        if (debug) {
            Log.d(TAG, "onResume " + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        // As with onResume, nothing is reported here, unlike the SDK; the call only logs in debug
        // mode.
        if (debug) {
            Log.d(TAG, "onPause " + context.getClass().getName());
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
