/*
 * Checks exercises opened from the feed and from the exercise book of the study tab, as well as
 * guided study and micro-lecture playback, against a local SchoolServer that is started and logged
 * into before each test. The helpers wait for a RecyclerView to reach an exact row count, bind
 * rows by scrolling to them, read EditText answers and the HTML last loaded into a WebView, and
 * look up the result the server stored for child 3001. Submissions are checked from end to end:
 * the test clicks commit, waits for the toast, then reads the server's store directly.
 */
package cn.alvarel.alvarel2cv3.exercise;

import static cn.alvarel.alvarel2cv3.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.DaoXueDetailActivity_;
import cn.alvarel.alvarel2cv3.activity.ErrorLianXiReviseActivity_;
import cn.alvarel.alvarel2cv3.activity.GuideStudyProjectListActivity_;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiCommitActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiWithAnalyActivity_;
import cn.alvarel.alvarel2cv3.activity.WeikeAcitivity_;
import cn.alvarel.alvarel2cv3.fragment.NavigationFragment_;
import cn.alvarel.alvarel2cv3.fragment.WrongLianXiFragment_;
import cn.alvarel.alvarel2cv3.wuxi.R;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import k12stub.SchoolServer;

/** Exercises from the feed and the error book, guided study and micro-lectures (child 3001, class 701). */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    private SchoolServer server;
    private HomeIndexActivity_ home;

    @Before
    public void login() throws Exception {
        server = TestServer.start();
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void tab(int index) {
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(index).performClick();
        // Runs the work queued by the click so the chosen tab's fragment is attached before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(final View parent, final int id, final int rows) {
        // Polls until the view exists, has an adapter and holds exactly rows items, so callers
        // never get a list that is only partly loaded.
        waitFor(() -> parent.findViewById(id) != null && ((RecyclerView) parent.findViewById(id)).getAdapter() != null
                && ((RecyclerView) parent.findViewById(id)).getAdapter().getItemCount() == rows);
        return (RecyclerView) parent.findViewById(id);
    }

    private static RecyclerView list(Activity a, int id, int rows) {
        return list(a.getWindow().getDecorView(), id, rows);
    }

    private static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        // Advances the main looper by 100 ms so delayed layout work runs before the holder is
        // looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static EditText answer(RecyclerView rv, int i) {
        return (EditText) row(rv, i).findViewById(R.id.etExAnswer);
    }

    private static String html(View row, int id) {
        // These rows load their HTML through loadDataWithBaseURL, so the shadow's record of the
        // last such call holds the rendered text.
        return shadowOf((WebView) row.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private void commit(Activity exercise, String toast) {
        exercise.findViewById(R.id.btnEXCommit).performClick();
        // Waits for this exact toast text; an earlier toast with different text doesn't satisfy
        // the wait.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Scans the store's exercises for a matching exercise_id and returns child 3001's result
     * object, or null when none matches.
     */
    private JsonObject result(int exerciseId) {
        for (JsonElement e : server.store().exercises())
            if (e.getAsJsonObject().get("exercise_id").getAsInt() == exerciseId)
                return e.getAsJsonObject().getAsJsonObject("results").getAsJsonObject("3001");
        return null;
    }

    /** The 练习 tab of the 学业 tab (全科): the child's exercises, newest first. */
    private RecyclerView exerciseBook() {
        tab(2);
        ((ViewGroup) home.findViewById(R.id.navTabStrip)).getChildAt(1).performClick();
        // A one-element array lets the lambda hand the found view out.
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment f : home.getFragmentManager().getFragments())
                if (f instanceof NavigationFragment_)
                    for (Fragment c : f.getChildFragmentManager().getFragments())
                        if (c instanceof WrongLianXiFragment_) page[0] = c.getView();
            return page[0] != null;
        });
        // The exercise book holds two exercises.
        return list(page[0], R.id.mRecycleWrong, 2);
    }

    private RecyclerView feed() {
        tab(0);
        return list(home, R.id.rlvMsgCenter, 5);
    }

    @Test
    public void feedExerciseShowsItsQuestionsWithTheAnswerGivenAndSubmitsThem() {
        // Feed row 2 opens exercise 102, and its stored answers are already filled in.
        row(feed(), 2).performClick();
        LianXiCommitActivity_ exercise = TestServer.next(home, LianXiCommitActivity_.class);
        RecyclerView rv = list(exercise, R.id.rlvExDetail, 3);
        assertEquals("古诗默写", ((TextView) row(rv, 0).findViewById(R.id.tvExContent)).getText().toString());
        assertTrue(html(row(rv, 1), R.id.webView_ExTitle).contains("默写《静夜思》前两句"));
        assertEquals("床前明月光，疑似地上霜。", answer(rv, 1).getText().toString());
        assertEquals("夜来风雨声，花落知多少。", answer(rv, 2).getText().toString());
        // The analysis stays hidden for this exercise.
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.llExAnalysis).getVisibility());

        answer(rv, 1).setText("床前明月光，疑是地上霜。");
        commit(exercise, "提交成功");
        JsonObject stored = result(102);
        // Answers are stored in item order and joined by "|"; a correct submission leaves wrong
        // empty and is_errbook 0.
        assertEquals("床前明月光，疑是地上霜。|夜来风雨声，花落知多少。", stored.get("answer").getAsString());
        assertEquals(0, stored.getAsJsonArray("wrong").size());
        assertEquals(0, stored.get("is_errbook").getAsInt());
    }

    @Test
    public void errorBookExerciseFillsTheStoredAnswersAndItsWrongItemsGoToTheErrorBook() {
        row(exerciseBook(), 0).performClick();
        LianXiCommitActivity_ exercise = TestServer.next(home, LianXiCommitActivity_.class);
        RecyclerView rv = list(exercise, R.id.rlvExDetail, 3);
        assertEquals("提交", ((TextView) exercise.findViewById(R.id.btnEXCommit)).getText().toString());
        assertEquals("床前明月光，疑似地上霜。", answer(rv, 1).getText().toString());

        // A space-only answer and an empty answer count as unanswered, so the submission is
        // refused and the stored answer is unchanged.
        answer(rv, 1).setText(" ");
        answer(rv, 2).setText("");
        commit(exercise, "请先作答");
        assertEquals("床前明月光，疑似地上霜。|夜来风雨声，花落知多少。", result(102).get("answer").getAsString());

        answer(rv, 2).setText("花落知多少");
        commit(exercise, "提交成功");
        JsonObject stored = result(102);
        // The lone space in item 1 is stored as empty, both items are listed as wrong, and the
        // exercise enters the error book.
        assertEquals("|花落知多少", stored.get("answer").getAsString());
        assertEquals("[{\"number\":1,\"color\":1},{\"number\":2,\"color\":1}]", stored.getAsJsonArray("wrong").toString());
        assertEquals(1, stored.get("is_errbook").getAsInt());
    }

    @Test
    public void exerciseWithAStemShowsTheStemAndEachAnalysis() {
        // Feed row 4 has a stem and opens the analysis variant; its list holds the stem row plus
        // the questions.
        row(feed(), 4).performClick();
        LianXiWithAnalyActivity_ exercise = TestServer.next(home, LianXiWithAnalyActivity_.class);
        RecyclerView rv = list(exercise, R.id.rlvExDetail, 4);
        assertTrue(html(row(rv, 0), R.id.webView_ExStem).contains("把含未知数的项移到等号左边"));
        assertEquals("x=4", answer(rv, 2).getText().toString());
        View second = row(rv, 2);
        // Unlike the exercise from the feed, this one shows each analysis with its answer.
        assertEquals(View.VISIBLE, second.findViewById(R.id.llExAnalysis).getVisibility());
        assertEquals("［答案］x=5", ((TextView) second.findViewById(R.id.tvExAnswer)).getText().toString());
        assertTrue(html(second, R.id.webView_ExParse).contains("移项得 3x=15"));
    }

    @Test
    public void exerciseInTheErrorBookLeadsToItsRevisionWhoseMicroLectureLinkPlaysItsVideo() throws Exception {
        row(exerciseBook(), 1).performClick();
        LianXiCommitActivity_ exercise = TestServer.next(home, LianXiCommitActivity_.class);
        list(exercise, R.id.rlvExDetail, 4);
        // An exercise already in the error book labels its button 错题订正, and pressing it opens the
        // revision screen.
        assertEquals("错题订正", ((TextView) exercise.findViewById(R.id.btnEXCommit)).getText().toString());
        exercise.findViewById(R.id.btnEXCommit).performClick();
        ErrorLianXiReviseActivity_ revise = TestServer.next(exercise, ErrorLianXiReviseActivity_.class);
        RecyclerView outer = list(revise, R.id.mRecycleWrong, 2);
        // The second outer row nests the two wrong items, and the first item's single
        // micro-lecture link is clicked.
        RecyclerView wrong = list(row(outer, 1), R.id.wrongCourseRecycle, 2);
        row(wrong, 0).findViewById(R.id.rlWeikeOne).performClick();

        WeikeAcitivity_ weike = TestServer.next(revise, WeikeAcitivity_.class);
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) weike.findViewById(R.id.weikeVideo);
        String video = "http://127.0.0.1:" + server.getPort() + "/files/weike_w101.mp4";
        // The player's URL is set asynchronously, so the test waits for it before checking that
        // the video is served.
        waitFor(() -> video.equals(player.url));
        assertEquals("移项解方程", ((TextView) weike.findViewById(R.id.title)).getText().toString());
        assertServed(video);
    }

    @Test
    public void guideListOpensAProjectWhosePlayerHoldsItsVideoAndWhoseBarJumps() throws Exception {
        tab(2);
        home.findViewById(R.id.navGuideButton).performClick();
        GuideStudyProjectListActivity_ guide = TestServer.next(home, GuideStudyProjectListActivity_.class);
        RecyclerView rv = list(guide, R.id.mListRecycle, 2);
        assertEquals("古诗预习导学", ((TextView) row(rv, 0).findViewById(R.id.tvGuideTitle)).getText().toString());
        row(rv, 1).performClick();

        DaoXueDetailActivity_ detail = TestServer.next(guide, DaoXueDetailActivity_.class);
        // The bottom bar numbers three questions, while the question list shows one at a time.
        RecyclerView bar = list(detail, R.id.rlvBottomNum, 3);
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) detail.findViewById(R.id.videoView);
        String video = "http://127.0.0.1:" + server.getPort() + "/files/guide_1.mp4";
        assertEquals(video, player.url);
        assertServed(video);
        RecyclerView question = list(detail, R.id.rlvGuidDetail, 1);
        assertEquals("1.", ((TextView) row(question, 0).findViewById(R.id.tvDaoXueNum)).getText().toString());
        // Clicking bar item 2 replaces the single question row with question 3.
        row(bar, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.", ((TextView) row(question, 0).findViewById(R.id.tvDaoXueNum)).getText().toString());
        assertTrue(html(row(question, 0), R.id.webView_DaoXue).contains("解方程 2x=8"));
    }

    private static void assertServed(String url) throws Exception {
        // The \A delimiter makes next() return the whole body; an empty body would make next()
        // throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().length() > 0);
        }
    }
}
