/*
 * Sets the decor view's system UI visibility to a fixed full-screen, hide-navigation,
 * sticky-immersive set combined with extraFlags; pass 0 to add nothing.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen window for the splash: the status and navigation bars hide, plus any extra
 * system UI flags given.
 */
public class WindowFlagHelper {

    public static void apply(Activity activity, int extraFlags) {
        // setSystemUiVisibility replaces the whole value, so any earlier flag not in this set is
        // cleared.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | extraFlags);
    }
}
