/*
 * Keeps values on the device in two places: strings and booleans go to a private SharedPreferences
 * file, and other objects go to files written with Java serialization under a folder in internal
 * storage, one file per key. Java picks the put and get overload from the static type of the
 * value, so one key can hold a preference and a file at the same time. The key becomes a file name
 * for objects, so it must be valid as one. clear and clearUserData remove preferences and then
 * delete every object file.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One store on the device: strings and flags in shared preferences, objects serialized to files,
 * each under its key. put, save and saveObject write it; get and readObject read it.
 */
public class CacheUtils {
    private static final String PREFS = "cache";
    private static final String DIR = "cache_objects";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static File file(Context context, String key) {
        File dir = new File(context.getFilesDir(), DIR);
        dir.mkdirs();
        return new File(dir, key);
    }

    public static void put(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored by the time put returns.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * Chosen for any value whose static type is not String or boolean, so a String held in an
     * Object variable lands in a file. The value must be Serializable or writeObject throws. Every
     * failure is printed and swallowed, so this never throws. An existing file for the key is
     * truncated and overwritten.
     */
    public static void put(Context context, String key, Object value) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)));
            try {
                out.writeObject(value);
            } finally {
                // Closing in finally releases the file even when writeObject fails partway.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void saveObject(Context context, String key, Object value) {
        put(context, key, value);
    }

    /** The object stored under key, null when there is none. */
    public static Object get(Context context, String key) {
        File file = file(context, key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable file or one whose class no longer matches also gives null, the same
            // result as a missing key.
            return null;
        }
    }

    public static Object readObject(Context context, String key) {
        return get(context, key);
    }

    /** Everything, the saved user name and password too. */
    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
        clearObjects(context);
    }

    /** The session: the password and every stored object. The user name stays. */
    public static void clearUserData(Context context) {
        // IsMultiUser is removed along with PassWord, and all other preference keys remain.
        prefs(context).edit().remove("PassWord").remove("IsMultiUser").commit();
        clearObjects(context);
    }

    private static void clearObjects(Context context) {
        // listFiles returns null when the folder was never created, hence the check. Only direct
        // entries of the folder are deleted.
        File[] files = new File(context.getFilesDir(), DIR).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
