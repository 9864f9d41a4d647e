/*
 * Keeps the app's live activities in one shared static stack so they can all be finished together,
 * and adds small helpers that ask the system about the process. The base activities push
 * themselves when created and pop themselves when destroyed. finishAllActivities and exitApp
 * finish every tracked activity and empty the stack. The remaining methods read the package
 * version name and the importance of the app's process.
 */
package cn.alvarel.alvarel2cv3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.alvarel.alvarel2cv3.utils.Logger;

import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppActivityStack {

    /**
     * Created lazily by the first pushActivity and null until then, which is why the read methods
     * check for null first.
     */
    private static Stack<Activity> activities;
    private static AppActivityStack instance;
    private static Intent pendingIntent;

    public static void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    private AppActivityStack() {
    }

    /**
     * Lazy singleton without locking; the instance holds no state of its own, since all data lives
     * in static fields.
     */
    public static AppActivityStack getInstance() {
        if (instance == null) {
            instance = new AppActivityStack();
        }
        return instance;
    }

    // 添加Activity到栈
    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
    }

    // 从栈中移除Activity并结束它
    public void popActivity(Activity activity) {
        if (activity != null) {
            // Called from the base activities' onDestroy, so the entry is dropped while the
            // activity is already ending, and the stack never keeps destroyed activities.
            activities.remove(activity);
            activity.finish();
        }
    }

    // 结束所有的Activity
    public void finishAllActivities() {
        if (activities == null || activities.size() == 0) {
            return;
        }

        // finish() only schedules destruction, so popActivity runs later and the cached size stays
        // valid during the loop; clear() then empties the stack, and those later pops find nothing
        // to remove.
        for (int i = 0, size = activities.size(); i < size; i++) {
            if (null != activities.get(i)) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    // 判断指定的Activity是否是打开状态
    public boolean isActivityOpen(String clsName) {
        if (activities == null || activities.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(clsName)) {
            return false;
        }
        for (int i = 0; i < activities.size(); i++) {
            // Compares against getClass().getName(), the fully qualified name, so a bare simple
            // class name never matches.
            if (clsName.equals(activities.get(i).getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    // 退出App
    public void exitApp(Context context) {
        // An exception thrown while finishing is printed and swallowed, so this method never
        // throws.
        try {
            finishAllActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取版本号
    public String getVersionName(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String versionName = "0.0.0";
        try {
            versionName = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * 判断App进程的状态：处于后台时返回true，处于前台或找不到进程时返回false
     */
    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
        // Stops at the process whose name equals the package name, which is the app's main
        // process.
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Returns true for any importance other than IMPORTANCE_FOREGROUND, such as
                // visible or cached, and false for foreground; the log line states which case
                // applied.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger.log("---------" + context.getPackageName() + "处于后台");
                    return true;
                } else {
                    Logger.log("---------" + context.getPackageName() + "处于前台");
                    return false;
                }
            }
        }
        // No running process matched the package name.
        return false;
    }
}
