/*
 * Drives the home screen's message feed under Robolectric against a SchoolServer that each test
 * starts and stop() shuts down. The tests check what each row shows, how paging and refresh change
 * the row count, how the cached, error and empty states behave, and which screen each kind of row
 * opens. openFeed logs in and taps the first bottom-navigator item, and list then polls until the
 * RecyclerView's adapter reports the expected count. row scrolls to a position and idles the main
 * looper so its view holder exists, and text flattens a row's TextViews into one pipe-separated
 * string that the assertions search. Every test must assign server before it can fail, because
 * stop() dereferences it.
 */
package cn.alvarel.alvarel2cv3.msg;

import static cn.alvarel.alvarel2cv3.TestServer.deadUrl;
import static cn.alvarel.alvarel2cv3.TestServer.drag;
import static cn.alvarel.alvarel2cv3.TestServer.pull;
import static cn.alvarel.alvarel2cv3.TestServer.setApi;
import static cn.alvarel.alvarel2cv3.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.ActiveMainActivity_;
import cn.alvarel.alvarel2cv3.activity.AnnouncementDetailActivity_;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiCommitActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiWithAnalyActivity_;
import cn.alvarel.alvarel2cv3.activity.QingjiaIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.RefreshWebActivity_;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;
import k12stub.Store;

/** The 动态 tab's feed (seed: child 3001 has 11 messages, pages of 5) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {
    /**
     * Set by each test, either through TestServer.start or, for the empty feed, through
     * SchoolServer.start with an edited seed; stop() needs it non-null.
     */
    private SchoolServer server;
    /**
     * Kept by openFeed so a test can reach other views of the same activity and read the
     * activities it starts; the cached-page test builds its own activity instead.
     */
    private HomeIndexActivity_ home;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The trailing slash matters: started URLs are compared with base() plus a relative path such
     * as exam/report?id=2.
     */
    private String base() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * rows is the count expected once the first page arrives: 5 for the seeded child, 0 for the
     * emptied seed. The returned view is the same instance that later drags and row lookups act
     * on.
     */
    private RecyclerView openFeed(int rows) {
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(0).performClick();
        return list(home, R.id.rlvMsgCenter, rows);
    }

    /**
     * Looks the view up again on every poll because it may not be inflated yet. The count must
     * match exactly, so a list that already holds 10 rows keeps the wait going when 5 are wanted.
     */
    private static RecyclerView list(final Activity a, final int id, final int rows) {
        waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter() != null
                && ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount() == rows);
        return (RecyclerView) a.findViewById(id);
    }

    /**
     * scrollToPosition only schedules a layout. Idling the main looper for 100 ms lets
     * RecyclerView bind the holder; without that, an off-screen position such as 8 or 10 has no
     * holder and itemView throws NullPointerException.
     */
    private static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Depth-first walk: a TextView yields its text plus '|', a ViewGroup the concatenation of its
     * children, and any other view nothing. A row with a label view followed by a value view
     * therefore gives "label|value|", which is why the expectations join labels and values with a
     * pipe.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Removes and returns the oldest recorded activity start, so successive calls consume intents
     * in start order; Robolectric gives null when none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void feedShowsEachKindPagesToTheEndAndRefreshes() throws Exception {
        server = TestServer.start();
        RecyclerView rv = openFeed(5);
        // The first page mixes kinds: row 0 is an announcement, row 1 an activity and row 2 an
        // exercise; leave and exam rows arrive only on page 2.
        assertTrue(text(row(rv, 0)).contains("寒假作业清单已发布，请按时完成。"));
        assertTrue(text(row(rv, 1)).contains("班会活动|感恩主题班会|2026-12-12 ~ 2026-12-12"));
        assertTrue(text(row(rv, 2)).contains("语文练习|古诗默写"));
        // drag with true asks for the next page, as the count rising from 5 to 10 shows.
        drag(rv, true);
        list(home, R.id.rlvMsgCenter, 10);
        assertTrue(text(row(rv, 8)).contains("请假事由：感冒发烧，去医院看病。|已确认"));
        String exam = text(row(rv, 9));
        assertTrue(exam, exam.contains("总分：|360分") && exam.contains("语文：|105分") && exam.contains("体育：|合格"));
        drag(rv, true);
        list(home, R.id.rlvMsgCenter, 11);
        assertTrue(text(row(rv, 10)).contains("数学得分：|108分"));
        // All 11 messages are loaded, so this request adds nothing, and only the toast is checked.
        drag(rv, true);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // drag with false refreshes back to the first five rows. The following load-more reaches
        // 10 rather than 15, which shows that the paging cursor was reset as well.
        drag(rv, false);
        list(home, R.id.rlvMsgCenter, 5);
        drag(rv, true);
        list(home, R.id.rlvMsgCenter, 10);
    }

    @Test
    public void nextOpenShowsCachedPageAtOnceThenErrorAndTapRetries() throws Exception {
        server = TestServer.start();
        openFeed(5);
        // Points the next requests at an unreachable address, so the new activity's request fails
        // while the 5 rows saved from the first open must still show.
        setApi(deadUrl());
        HomeIndexActivity_ again = Robolectric.buildActivity(HomeIndexActivity_.class).setup().get();
        RecyclerView rv = list(again, R.id.rlvMsgCenter, 5);
        // The test relies on the layout placing the list directly inside the MultiStateView.
        final MultiStateView state = (MultiStateView) rv.getParent();
        assertTrue(text(row(rv, 0)).contains("寒假作业清单已发布，请按时完成。"));
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.ERROR);
        setApi(base());
        // The tap switches back to CONTENT at once, before any reply, and shows a waiting dialog;
        // the dialog closing is the test's sign that the retry finished.
        state.findViewById(R.id.error_root_layout).performClick();
        assertEquals(MultiStateView.ViewState.CONTENT, state.getViewState());
        final Dialog waiting = ShadowDialog.getLatestDialog();
        waitFor(() -> !waiting.isShowing());
        // the retry's reply set the paging cursor: the next page is page 2, not page 1 again
        drag(rv, true);
        list(again, R.id.rlvMsgCenter, 10);
        assertTrue(text(row(rv, 5)).contains("数学单元测验定于下周二"));
    }

    @Test
    public void emptyFeedShowsEmptyStateAndTapAsksAgain() throws Exception {
        // Reads the seed file from disk and replaces every message list with an empty array, so
        // the feed request returns no rows for this server's store.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String k : new String[]{"announcements", "activities", "exercises", "exams", "leaves"}) seed.add(k, new JsonArray());
        server = SchoolServer.start(0, new Store(new StringReader(seed.toString())), 0);
        setApi(base());
        // This test builds its server without TestServer.start and grants storage write permission
        // itself before the feed opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView rv = openFeed(0);
        final MultiStateView state = (MultiStateView) rv.getParent();
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.EMPTY);
        assertTrue(text(state.findViewById(R.id.empty_root_layout)).contains("暂无动态"));
        state.findViewById(R.id.empty_root_layout).performClick();
        // The tap shows CONTENT while it asks again, and the empty reply turns the view back to
        // EMPTY.
        assertEquals(MultiStateView.ViewState.CONTENT, state.getViewState());
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.EMPTY);
    }

    @Test
    public void examTabShowsScoresAndOpensTheResultPage() throws Exception {
        server = TestServer.start();
        openFeed(5);
        ((ViewGroup) home.findViewById(R.id.dynamicTabStrip)).getChildAt(1).performClick();
        RecyclerView rv = list(home, R.id.rlvExam, 2);
        assertTrue(text(row(rv, 0)).contains("总分：|360分|班级平均分：|290分"));
        assertTrue(text(row(rv, 1)).contains("数学得分：|108分"));
        row(rv, 0).performClick();
        RefreshWebActivity_ web = TestServer.next(home, RefreshWebActivity_.class);
        WebView page = (WebView) web.findViewById(R.id.refreshWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(base() + "exam/report?id=2", url);
        // A pull with false on the refresh layout must cause exactly one WebView reload.
        pull(web.findViewById(R.id.mWebRefresh), false);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // Fetches the report page straight from the server; the \A delimiter makes Scanner return
        // the whole body as one token.
        try (InputStream in = new URL(url).openStream()) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains("张小明") && html.contains("<td>语文</td><td>105</td>") && html.contains("290"));
        }
    }

    @Test
    public void eachKindOfRowOpensItsScreenWithThatItem() throws Exception {
        server = TestServer.start();
        RecyclerView rv = openFeed(5);
        // Row 3 is an announcement. Its detail screen fills its views after a request, hence the
        // wait for non-empty content before asserting.
        row(rv, 3).performClick();
        final AnnouncementDetailActivity_ ann = TestServer.next(home, AnnouncementDetailActivity_.class);
        waitFor(() -> ((TextView) ann.findViewById(R.id.tvAnnContent)).getText().length() > 0);
        assertEquals("冬季运动会报名开始，请家长与孩子商量后在班级群内回复。", ((TextView) ann.findViewById(R.id.tvAnnContent)).getText().toString());
        assertEquals("李强", ((TextView) ann.findViewById(R.id.tvAnnTeacher)).getText().toString());
        // The seeded announcement has one picture, so the picture row gets one child view.
        assertEquals(1, ((LinearLayout) ann.findViewById(R.id.llAnnPictures)).getChildCount());

        row(rv, 1).performClick();
        final ActiveMainActivity_ active = TestServer.next(home, ActiveMainActivity_.class);
        waitFor(() -> ((TextView) active.findViewById(R.id.tvActiveContent)).getText().length() > 0);
        // text of the title's parent covers title, type line, date range and content in layout
        // order.
        assertEquals("感恩主题班会|主题班会 · 班会|2026-12-12 ~ 2026-12-12|请孩子准备一段感恩的话。|",
                text((View) active.findViewById(R.id.tvActiveTitle).getParent()));

        row(rv, 2).performClick();
        // Exercise rows are checked by their raw started intent: row 2 goes to the commit screen
        // with id 102 and its saved answer, and row 4 goes to the analysis screen with id 101.
        Intent commit = started();
        assertEquals(LianXiCommitActivity_.class.getName(), commit.getComponent().getClassName());
        assertEquals(102, commit.getIntExtra("exercise_id", 0));
        assertEquals("床前明月光，疑似地上霜。|夜来风雨声，花落知多少。", commit.getStringExtra("exit_answer"));
        row(rv, 4).performClick();
        Intent analy = started();
        assertEquals(LianXiWithAnalyActivity_.class.getName(), analy.getComponent().getClassName());
        assertEquals(101, analy.getIntExtra("exercise_id", 0));

        // Rows 8 and 9 are on page 2, so one load-more comes first. The exam row passes the report
        // URL as the url extra of the web screen it starts.
        drag(rv, true);
        list(home, R.id.rlvMsgCenter, 10);
        row(rv, 8).performClick();
        assertEquals(QingjiaIndexActivity_.class.getName(), started().getComponent().getClassName());
        row(rv, 9).performClick();
        assertEquals(base() + "exam/report?id=2", started().getStringExtra("url"));
    }
}
