/*
 * Every start request launches one OkHttpRequest download, and its callback drives everything
 * after that. Progress updates rebuild a single notification, and both success and failure cancel
 * it. Each run stops the service with its own startId, so a download that ends early does not stop
 * the service while a newer start is still pending. START_NOT_STICKY means a download killed with
 * the process is not restarted.
 */
package cn.alvarel.alvarel2cv3.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.AppConfig;
import cn.alvarel.alvarel2cv3.wuxi.R;

/**
 * Downloads the APK named by the extras "url" and "name" in the background and opens the
 * installer when it is done; with "notifcation" set, the progress shows as a notification.
 */
public class ApkDownLoadService extends Service {
    /**
     * One id for every download's notification, so each progress update replaces the one shown and
     * cancel removes it.
     */
    private static final int NOTIFICATION_ID = 2001;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String name = intent.getStringExtra("name");
        String url = intent.getStringExtra("url");
        // The key is read exactly as spelled here. A sender using any other spelling gets the
        // default false, and then no notification appears.
        final boolean notification = intent.getBooleanExtra("notifcation", false);
        final String savePath = AppConfig.getInstance().getDownloadPath().toString();
        // The file name adds the current time in milliseconds before ".apk": name "app" at time
        // 12345 gives "app12345.apk". Repeated downloads therefore never reuse a file name.
        new OkHttpRequest.Builder()
                .url(url)
                .path(savePath)
                .tag("download")
                .fileName(name + System.currentTimeMillis() + ".apk")
                .downLoad(new NormalCallBack<String>() {
                    @Override
                    public void onSuccess(String path) {
                        cancelNotification(notification);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                        // startActivity from a Service needs FLAG_ACTIVITY_NEW_TASK, because there
                        // is no calling activity task to join.
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install);
                        // stopSelf(startId) stops the service only if no later start has arrived
                        // since this one.
                        stopSelf(startId);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        cancelNotification(notification);
                        stopSelf(startId);
                    }

                    @Override
                    public void onProgress(long progress) {
                        if (notification) {
                            // progress is taken as a value out of 100: 42 draws the bar 42% full.
                            // The long is cast to int before use.
                            Notification n = new Notification.Builder(ApkDownLoadService.this)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(name)
                                    .setProgress(100, (int) progress, false)
                                    .build();
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, n);
                        }
                    }
                });
        return START_NOT_STICKY;
    }

    /**
     * Acts only when the flag was set, matching onProgress, which posts the notification only in
     * that case.
     */
    private void cancelNotification(boolean notification) {
        if (notification) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }
}
