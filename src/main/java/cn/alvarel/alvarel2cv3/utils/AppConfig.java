/*
 * Resolves one root folder in init and hands out named sub folders of it, creating each folder on
 * request. getInstance always returns the same shared instance, so one init call sets the root for
 * every caller. init must run before getDownloadPath or getVoiceDir, because both build on root.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: a root folder (the app's external files folder unless one is
 * given) with a sub folder each for downloads and voice recordings.
 */
public class AppConfig {
    private static AppConfig instance;
    private File root;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** rootDir and subDir may be null: the app's own files folder is taken. */
    public void init(String rootDir, String subDir, Context context) {
        File base = rootDir != null ? new File(rootDir) : context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is the fallback.
        if (base == null) {
            base = context.getFilesDir();
        }
        root = subDir != null ? new File(base, subDir) : base;
    }

    private File dir(String name) {
        File dir = new File(root, name);
        // The result of mkdirs is ignored because it is also false when the folder already exists,
        // so repeated calls just return the same folder.
        dir.mkdirs();
        return dir;
    }

    public File getDownloadPath() {
        return dir("download");
    }

    public File getVoiceDir() {
        return dir("voice");
    }
}
