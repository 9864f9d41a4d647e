/*
 * Checks push handling end to end: setUp logs in the single-child user against a fresh
 * SchoolServer, and tearDown stops JPush before stopping that server. sendAndTap has the server
 * push a JSON content with a type and a detail to this user, waits until the NotificationManager
 * shadow records a notification, then fires that notification's content intent and returns the
 * activity that started. The tests map type numbers to screens and extras, type 0 to logout, and
 * launcher links to a screen stacked over the home screen.
 */
package cn.alvarel.alvarel2cv3.push;

import static cn.alvarel.alvarel2cv3.TestServer.ONE_CHILD_PASSWORD;
import static cn.alvarel.alvarel2cv3.TestServer.ONE_CHILD_USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.alvarel.alvarel2cv3.AppActivityStack;
import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.ActiveMainActivity_;
import cn.alvarel.alvarel2cv3.activity.AnnouncementDetailActivity_;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiCommitActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiWithAnalyActivity_;
import cn.alvarel.alvarel2cv3.activity.LoginActivity_;
import cn.alvarel.alvarel2cv3.activity.RefreshWebActivity_;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.jpush.android.api.JPushInterface;
import k12stub.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private SchoolServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.loginToHome(ONE_CHILD_USER, ONE_CHILD_PASSWORD, -1);
    }

    @After
    public void tearDown() {
        JPushInterface.stopPush(app);
        server.stop();
    }

    /** The server sends a notification to this user; the test taps it once it shows. */
    private Intent sendAndTap(int type, String detail) throws Exception {
        // detail is embedded as a JSON string; for example type 1 and {"id":3} give
        // {"type":1,"detail":"{\"id\":3}"}.
        String content = "{\"type\":" + type + ",\"detail\":\"" + detail.replace("\"", "\\\"") + "\"}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/stub/push").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Posts user=<the logged-in user id>&content=<URL-encoded JSON> as the request body;
            // the reply must contain status 1.
            out.write(("user=" + Utils.getRelation(app).getUser_id() + "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
        }
        assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"status\":1"));
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // Cancelling before sending clears the list, so the next call's wait and get(0) see only
        // that call's own notification.
        manager.cancelAll();
        n.contentIntent.send();
        // Idling the main looper runs whatever the content intent triggers, so the started
        // activity has been recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theRegisteredIdIsOnTheServer() {
        // JPush's registration ID must equal what the server stored for this user id, which shows
        // the login sent it.
        assertEquals(JPushInterface.getRegistrationID(app), server.store().registrationOf(Utils.getRelation(app).getUser_id()));
    }

    @Test
    public void aTappedNotificationOpensTheScreenItsTypeNames() throws Exception {
        // Type 1 opens an announcement with noticep_id, and type 7 opens an activity with
        // activity_id and type_name.
        Intent notice = sendAndTap(1, "{\"id\":3}");
        assertEquals(AnnouncementDetailActivity_.class.getName(), notice.getComponent().getClassName());
        assertEquals(3, notice.getIntExtra("noticep_id", 0));

        Intent active = sendAndTap(7, "{\"id\":8,\"type_name\":\"德育\",\"comment_index_id\":2}");
        assertEquals(ActiveMainActivity_.class.getName(), active.getComponent().getClassName());
        assertEquals(8, active.getIntExtra("activity_id", 0));
        assertEquals("德育", active.getStringExtra("type_name"));

        // Type 10 chooses by have_tem: 1 opens the analysis screen and 0 the commit screen, which
        // also carries activity_key 2.
        Intent withStem = sendAndTap(10, "{\"id\":21,\"have_tem\":1,\"course_name\":\"数学\"}");
        assertEquals(LianXiWithAnalyActivity_.class.getName(), withStem.getComponent().getClassName());
        Intent plain = sendAndTap(10, "{\"id\":22,\"have_tem\":0,\"course_name\":\"数学\"}");
        assertEquals(LianXiCommitActivity_.class.getName(), plain.getComponent().getClassName());
        assertEquals(22, plain.getIntExtra("exercise_id", 0));
        assertEquals(2, plain.getIntExtra("activity_key", 0));

        // Type 11 opens the web screen, and its url extra ends with the detail's url.
        Intent web = sendAndTap(11, "{\"url\":\"exam/1\"}");
        assertEquals(RefreshWebActivity_.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("exam/1"));
    }

    @Test
    public void typeZeroEndsTheSessionOnTheLoginScreen() throws Exception {
        // Type 0 logs out: the saved PassWord becomes empty and Login_Info is removed.
        Intent login = sendAndTap(0, "{}");
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertEquals("", CacheUtils.get(app, "PassWord", ""));
        assertNull(CacheUtils.get(app, "Login_Info"));
    }

    @Test
    public void aDeepLinkOpensItsScreenOverTheHomeScreenOrOnlyHomeForAnotherType() {
        // Closes every open activity so the launcher runs with no home screen already present.
        AppActivityStack.getInstance().finishAllActivities();
        // jpush=5 with exercise fields must open the commit screen for exercise 22 over a newly
        // started home screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("push://open?jpush=5&have_tem=0&exercise_id=22&course_name=x"));
        final LauncherActivity_ launcher = Robolectric.buildActivity(LauncherActivity_.class, link).setup().get();
        TestServer.waitFor(launcher::isFinishing);
        // started together, the home screen first: the newest is on top
        Intent top = shadowOf(app).getNextStartedActivity();
        Intent under = shadowOf(app).getNextStartedActivity();
        assertEquals(LianXiCommitActivity_.class.getName(), top.getComponent().getClassName());
        assertEquals(22, top.getIntExtra("exercise_id", 0));
        assertEquals(HomeIndexActivity_.class.getName(), under.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // a type with no screen of its own opens only the home screen
        AppActivityStack.getInstance().finishAllActivities();
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("push://open?jpush=1"));
        final LauncherActivity_ plain = Robolectric.buildActivity(LauncherActivity_.class, link).setup().get();
        TestServer.waitFor(plain::isFinishing);
        assertEquals(HomeIndexActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // null here shows that the launcher started only the home screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
