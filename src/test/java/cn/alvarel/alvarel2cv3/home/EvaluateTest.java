/*
 * Opens the 发现 tab after login and checks that the app's CookieManager holds the school token for
 * the local server. It also checks that each evaluation fragment's WebView loaded a URL on that
 * server with the expected student and task ids. Fetching each URL with that cookie must return
 * the right party's page, and fetching it without the cookie must return the expired-login page.
 * The server is assigned inside the test, so tearDown depends on the test having reached that
 * line.
 */
package cn.alvarel.alvarel2cv3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.fragment.FindMainFragment_;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;

/** The 发现 tab's evaluation pages, opened from the stand-in with the app's web cookies. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
    private SchoolServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFourEvaluationPagesComeFromTheServerWithTheSchoolCookie() throws Exception {
        server = TestServer.start();
        HomeIndexActivity_ home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The task name appears once the tab's data has loaded, which is when the cookie and the
        // pages are checked.
        TestServer.waitFor(() -> ((TextView) home.findViewById(R.id.findTaskName)).length() > 0);

        String base = "http://127.0.0.1:" + server.getPort() + "/";
        String cookie = CookieManager.getInstance().getCookie(base);
        String token = Utils.getRelation(RuntimeEnvironment.getApplication()).getSchool_token();
        // The cookie string is the failure message, so a failed check shows what was stored.
        assertTrue(cookie, cookie != null && cookie.contains("k12token=" + token));
        String[] items = {"家长评价 孝亲敬长", "自评 学习习惯", "同学评价 团结互助", "老师评价 学业水平"};
        int pages = 0;
        for (Fragment find : home.getFragmentManager().getFragments()) {
            if (!(find instanceof FindMainFragment_)) continue;
            for (Fragment f : find.getChildFragmentManager().getFragments()) {
                WebView web = (WebView) f.getView().findViewById(R.id.evaluate_detail);
                String url = shadowOf(web).getLastLoadedUrl();
                assertTrue(url, url.startsWith(base) && url.contains("student_id=20250701&task_id=31"));
                String page = get(url, cookie);
                // The fragment's action argument indexes items; for example, action "1" picks "自评
                // 学习习惯", which splits into the party and the item.
                String[] item = items[Integer.parseInt(f.getArguments().getString("action"))].split(" ");
                assertTrue(page, page.contains("张小明 · " + item[0]) && page.contains(item[1]));
                pages++;
                // without the cookie the page is refused
                assertTrue(get(url, null).contains("登录已过期"));
            }
        }
        // Exactly four evaluation fragments must have been checked.
        assertEquals(4, pages);
    }

    private static String get(String url, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Without a cookie no Cookie header is sent, which is how the refused page is fetched.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
