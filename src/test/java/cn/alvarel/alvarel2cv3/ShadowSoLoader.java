/*
 * A Robolectric shadow matched by class name, because the class is not part of the Android SDK.
 * Its empty init stands in for the real one, so no native library setup runs.
 */
package cn.alvarel.alvarel2cv3;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's SoLoader looks for the app's native library folder, which a JVM host has none of:
 * under Robolectric it finds nothing to set up.
 */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
