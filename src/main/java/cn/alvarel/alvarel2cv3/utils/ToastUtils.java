/*
 * Every toast takes its context from the anchor view, so the anchor only supplies a context and
 * positions nothing. show, showMessage and showHint use the short duration; showLong and
 * showWarning use the long one.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.view.View;
import android.widget.Toast;

/**
 * Short messages to the user, shown as a toast in the anchor's context.
 */
public class ToastUtils {

    public static void show(View anchor, String message) {
        Toast.makeText(anchor.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(View anchor, String message) {
        Toast.makeText(anchor.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(View anchor, String message) {
        show(anchor, message);
    }

    public static void showHint(View anchor, String message) {
        show(anchor, message);
    }

    public static void showWarning(View anchor, String message) {
        showLong(anchor, message);
    }
}
