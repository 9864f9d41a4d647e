/*
 * Lazily builds one Handler on the main Looper and gives the same instance to every caller, so
 * anything posted through it runs on the UI thread.
 */
package cn.alvarel.alvarel2cv3.push.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 功能: 全局持有一个主线程的Handler
 */
public class MainHandlerHolder {
    private static volatile Handler mainHandler = null;

    public static Handler getMainHandler() {
        // Double-checked locking: the outer test skips the lock once set, the inner test stops two
        // racing threads from each creating a Handler, and volatile makes the built object fully
        // visible to other threads.
        if (mainHandler == null) {
            synchronized (MainHandlerHolder.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
