/*
 * Helpers shared by the app tests, all running on the Robolectric main thread. start prepares the
 * environment and returns the server, which the caller must stop. waitFor is how time advances,
 * and next, loginToHome and the gesture helpers rely on it or on the main looper. Activities are
 * followed through the application's queue of started intents, so each next call consumes exactly
 * one start and expects it to be of the given class.
 */
package cn.alvarel.alvarel2cv3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2cv3.activity.LoginActivity_;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;

/**
 * Starts the stand-in school server on a free loopback port, points the app's setting at it and
 * drives the app the way a user does: from the launcher, through the login screen, to home.
 */
public class TestServer {
    public static final String ONE_CHILD_USER = "13800000001";
    public static final String ONE_CHILD_PASSWORD = "123456";
    public static final String TWO_CHILDREN_USER = "13800000002";
    public static final String TWO_CHILDREN_PASSWORD = "abc123";

    public static SchoolServer start() throws Exception {
        // DBHelper keeps the per-user database open by its name; an earlier test's database of
        // the same name is other files, so it must not be reused
        Field db = DBHelper.class.getDeclaredField("instance");
        // The field is private static; setting it to null drops the cached instance.
        db.setAccessible(true);
        db.set(null, null);
        // Port 0 lets the server take any free port, which is read back with getPort, so repeated
        // runs don't collide.
        SchoolServer server = SchoolServer.start(0);
        // Written before any activity is built, so the app's first request already goes to this
        // server.
        setApi("http://127.0.0.1:" + server.getPort() + "/");
        // Granted up front so the app's checks for external storage pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    /**
     * Runs the main looper (and its clock) until the condition holds; fails after 30 s, which
     * leaves room for a socket handshake that times out (10 s in OkHttp) and the app's reconnect.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is measured in wall-clock time, because the looper's clock is advanced
        // artificially below.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                // fail throws an AssertionError, which is an Error rather than an Exception, so it
                // passes the catch below unwrapped.
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                // Each round advances the main looper's clock by 50 ms and runs what falls due. It
                // then sleeps 10 ms of real time so background threads, such as network calls, can
                // deliver results.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition or from sleep become unchecked, so callers
            // need no throws clause.
            throw new RuntimeException(e);
        }
        // One last idle runs tasks posted at the moment the condition came true, such as UI
        // updates queued with a result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, created and shown, once it has been started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        // A single-element array lets the anonymous Callable hand the intent back out, because
        // captured locals must be final.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call removes the intent it returns from the application's queue.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // A different class started first is a failure even if the wanted one follows, since its
        // intent is already consumed.
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
        }
        // setup drives the new activity through create, start, resume and visible, using the
        // started intent so its extras arrive.
        return (T) Robolectric.buildActivity((Class<? extends Activity>) type, started[0]).setup().get();
    }

    /** The launcher, started from the launcher icon. */
    public static LauncherActivity_ launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches what a tap on the app icon sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity_.class);
        return Robolectric.buildActivity(LauncherActivity_.class, intent).setup().get();
    }

    /** Types the user name and password on the login screen and taps 登录. */
    public static void typeLogin(LoginActivity_ login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((Button) login.findViewById(R.id.login_button)).performClick();
    }

    /**
     * From the launcher icon to the home screen: the login screen, the child at childIndex when
     * the parent has several, then the launcher's login chain.
     */
    public static HomeIndexActivity_ loginToHome(String user, String password, int childIndex) {
        // Fails unless the launcher's first start is the login screen.
        LoginActivity_ login = next(launch(), LoginActivity_.class);
        typeLogin(login, user, password);
        // A negative index skips the chooser entirely.
        if (childIndex >= 0) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // ProgressDialog is itself an AlertDialog, so a showing spinner must be
                    // excluded to wait for the chooser.
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog
                            && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                            && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
            // Picks the row at childIndex as a tap would, which lets login continue.
            shadowOf(choose).clickOnItem(childIndex);
        }
        // Login starts the launcher, which then starts home. Both starts are consumed in that
        // order.
        LauncherActivity_ launcher = next(login, LauncherActivity_.class);
        HomeIndexActivity_ home = next(launcher, HomeIndexActivity_.class);
        assertNotNull(home);
        return home;
    }

    /** A finger drag on the refresh layout: up at the bottom loads more, down at the top refreshes. */
    public static void drag(RecyclerView rv, boolean up) {
        // Jumps to the last item for a pull-up or the first for a pull-down, then gives layout 100
        // ms of looper time.
        rv.scrollToPosition(up ? rv.getAdapter().getItemCount() - 1 : 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // scrollToPosition only brings the item into view. A scroll far past the content, +100000
        // px for up, pins the list at its very end or start.
        rv.scrollBy(0, up ? 100000 : -100000);
        // The gesture goes to the list's grandparent, taken to be the refresh layout, rather than
        // to the list.
        pull((View) rv.getParent().getParent(), up);
    }

    public static void pull(View layout, boolean up) {
        // For up, the finger starts at y 400, moves to 370, then ends at 0. For down, it starts at
        // 50, moves to 80, then ends at 450.
        float y = up ? 400 : 50, s = up ? -1 : 1;
        // All four events share one down time and are 10 ms apart, forming one continuous gesture.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + s * 30, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + s * 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + s * 400, 0));
    }

    /** The address of a loopback port that nothing listens on. */
    public static String deadUrl() {
        // Port 0 asks the system for a free port. try-with-resources closes the socket before
        // returning, so nothing listens on the port afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setApi(String url) {
        // commit writes synchronously, so the URL is stored before the caller continues.
        RuntimeEnvironment.getApplication().getSharedPreferences(HttpRequest.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(HttpRequest.KEY_API_BASE_URL, url).commit();
    }
}
