/*
 * Drives the study tab of the home screen through Robolectric, against a local SchoolServer that
 * each test starts and then stops. setUp logs in the one-child user and opens the third bottom
 * tab. It waits until the first course's lesson and exercise pages have rows, then selects spinner
 * entry 2, so every test begins on that course. The private helpers find pages among the children
 * of the NavigationFragment_, bind rows by scrolling to them, read texts and answer chips, and
 * send synthetic drag gestures. The tests then open the lesson book, record, exercise, revision
 * and review screens, and check what those screens render and which activities they start.
 */
package cn.alvarel.alvarel2cv3.errorbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.ErrorBenActivity_;
import cn.alvarel.alvarel2cv3.activity.ErrorLianXiReviseActivity_;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiCommitActivity_;
import cn.alvarel.alvarel2cv3.activity.ReviewTiMuActivity_;
import cn.alvarel.alvarel2cv3.activity.WeikeAcitivity_;
import cn.alvarel.alvarel2cv3.fragment.ErrorBenShowFragment_;
import cn.alvarel.alvarel2cv3.fragment.ErrorBenStoryFragment_;
import cn.alvarel.alvarel2cv3.fragment.NavigationFragment_;
import cn.alvarel.alvarel2cv3.fragment.WrongKaoShiFragment_;
import cn.alvarel.alvarel2cv3.fragment.WrongLianXiFragment_;
import cn.alvarel.alvarel2cv3.fragment.WrongQuestionFragment_;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;
import k12stub.Store;

/** The error book of the 学业 tab (course 数学), from the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ErrorBookTest {
    private SchoolServer server;
    private HomeIndexActivity_ home;
    /**
     * Set in setUp by scanning the activity's fragments; page() searches its child fragments, so
     * it must be assigned before any page lookup, and stays null if no NavigationFragment_ was
     * attached.
     */
    private NavigationFragment_ study;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
        // Blocks until Utils reports cached course info, so the spinner selection below has its
        // entries to choose from.
        TestServer.waitFor(() -> Utils.getCourseInfo(home) != null);
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(2).performClick();
        // Runs the work queued by the tab click so the study fragment is attached before the scan
        // below.
        idle();
        for (Fragment f : home.getFragmentManager().getFragments())
            if (f instanceof NavigationFragment_) study = (NavigationFragment_) f;
        // the first course (全科) loads its pages; once they are in, the course 数学 is chosen
        TestServer.waitFor(() -> count(page(WrongQuestionFragment_.class, R.id.mRecycleWrong)) > 0
                && count(page(WrongLianXiFragment_.class, R.id.mRecycleWrong)) > 0);
        ((Spinner) home.findViewById(R.id.navCourseSpinner)).setSelection(2, false);
        // setSelection(2, false) chooses the third entry without animation, and idling lets the
        // pages follow it. The loop that follows drains every recorded activity start, so
        // started() in a test sees only the starts that test causes.
        idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so clicks and selections have taken effect
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T page(Class<?> type, int id) {
        for (Fragment f : study.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f.getView().findViewById(id);
        throw new AssertionError(type.getName());
    }

    private static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /**
     * The decor view lets text() and list() search the whole window of an activity, not just its
     * content.
     */
    private static View v(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the list bind a holder for the position; rows that are not bound
        // have no holder to return.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(RecyclerView list) {
        // Zero for a missing list or a missing adapter, so waitFor conditions can be polled safely
        // before a page has loaded.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Drags a pull-to-refresh layout by dy (down > 0 refreshes, up < 0 loads more). */
    private static void drag(View layout, float dy) {
        // All events share the down time t and step the event time by one millisecond, forming a
        // single gesture.
        long t = SystemClock.uptimeMillis();
        // Starts near the top for a pull-down and near the bottom for a push-up, so the gesture
        // stays within the layout; for example, dy=-300 moves from 400 to 100 in five steps of 60.
        float y = dy > 0 ? 40 : 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 5; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** The child's answer chips, each letter marked + (green) or - (red), then the verdict. */
    private static String chips(View question) {
        // The first child of llMyAnswer is the row of chips; each chip is a TextView whose
        // background resource decides its mark.
        ViewGroup row = (ViewGroup) ((ViewGroup) question.findViewById(R.id.llMyAnswer)).getChildAt(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View chip = row.getChildAt(i);
            // A chip with no background counts as 0 and gets only a space. For example, a red "A"
            // followed by the plain verdict "错误" builds "A- 错误 ", which the final trim turns into
            // "A- 错误".
            int bg = chip.getBackground() == null ? 0 : shadowOf(chip.getBackground()).getCreatedFromResId();
            sb.append(((TextView) chip).getText()).append(bg == R.drawable.correct_bg ? "+ " : bg == R.drawable.error_bg ? "- " : " ");
        }
        return sb.toString().trim();
    }

    private static Intent started(Class<?> type) {
        // Takes exactly the next recorded start, unlike HomeTest.next, which skips non-matching
        // starts, so any unrelated start in between fails the class-name check.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ErrorBenActivity_ openLesson(int position) {
        // Waits for the lesson rows, clicks the row at position and returns the ErrorBenActivity_
        // that TestServer.next resolves from home.
        final RecyclerView lessons = page(WrongQuestionFragment_.class, R.id.mRecycleWrong);
        TestServer.waitFor(() -> count(lessons) > 0);
        row(lessons, position).performClick();
        return TestServer.next(home, ErrorBenActivity_.class);
    }

    @Test
    public void lessonsPageByTenAndOpenTheirErrorBook() {
        final RecyclerView lessons = page(WrongQuestionFragment_.class, R.id.mRecycleWrong);
        View refresh = page(WrongQuestionFragment_.class, R.id.mWrongQuestionRefresh);
        // The first load brings exactly ten lessons: row 0 has one wrong answer out of three, and
        // row 1 has no wrong answers.
        TestServer.waitFor(() -> count(lessons) == 10);
        assertEquals("错误1题/共3题", text(row(lessons, 0), R.id.item_wrong_right));
        assertEquals("全部正确", text(row(lessons, 1), R.id.item_wrong_right));
        // Binding the last row puts the list at its end, so the push-up below counts as a
        // load-more.
        row(lessons, 9);
        // a load-more that fails keeps the ten rows, and the next one asks for page 2 again
        TestServer.setApi(TestServer.deadUrl());
        drag(refresh, -300);
        // Waits until the layout's third child is hidden, which the test takes as the end of the
        // failed load.
        TestServer.waitFor(() -> ((ViewGroup) refresh).getChildAt(2).getVisibility() == View.GONE);
        MultiStateView state = page(WrongQuestionFragment_.class, R.id.multiStateView);
        assertEquals(MultiStateView.ViewState.CONTENT, state.getViewState());
        // Points the API back at the local server's port so the retried load-more succeeds.
        TestServer.setApi("http://127.0.0.1:" + server.getPort() + "/");
        drag(refresh, -300);
        // Ten rows plus two from the retry make twelve, so the retry asked for page 2 again rather
        // than skipping ahead.
        TestServer.waitFor(() -> count(lessons) == 12);
        row(lessons, 11);
        // A further push-up past the twelfth row finds no more data and only shows the toast.
        drag(refresh, -300);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        ErrorBenActivity_ book = openLesson(1);
        // Row 1 passes its source_uuid in the intent, and the book opens with three tabs.
        assertEquals("L211", book.getIntent().getStringExtra("source_uuid"));
        assertEquals("课堂  数学", text(v(book), R.id.title));
        assertEquals(3, ((ViewGroup) book.findViewById(R.id.tabStrip)).getChildCount());
    }

    /**
     * Finds the ErrorBenShowFragment_ whose "type" argument equals type; the tests use "1" for the
     * wrong-only page and "0" for all questions.
     */
    private static View showPage(Activity book, String type) {
        for (Fragment f : book.getFragmentManager().getFragments())
            if (f instanceof ErrorBenShowFragment_ && type.equals(f.getArguments().getString("type"))) return f.getView();
        throw new AssertionError(type);
    }

    @Test
    public void lessonErrorBookShowsWrongOnlyThenAllQuestions() {
        ErrorBenActivity_ book = openLesson(0);
        final View wrong = showPage(book, "1");
        // The wrong-only page lists one question in its bottom bar.
        TestServer.waitFor(() -> count(list(wrong, R.id.rlvBottom)) == 1);
        assertEquals("2026-12-01 星期二 数学课", text(row(list(wrong, R.id.rlvDetail), 0), R.id.tvTitle));
        // Detail row 0 is the title row, so the first question is bound at position 1.
        View q = row(list(wrong, R.id.rlvDetail), 1);
        assertEquals("[答案] C", text(q, R.id.tvAnswer));
        assertEquals("暂无解析", text(q, R.id.tvNoAnalyze));
        assertEquals("A- 错误", chips(q));

        ((ViewGroup) book.findViewById(R.id.tabStrip)).getChildAt(0).performClick();
        // Clicking tab 0 switched to the all-questions page, whose bottom bar lists three
        // questions.
        final View all = showPage(book, "0");
        TestServer.waitFor(() -> count(list(all, R.id.rlvBottom)) == 3);
        // Tapping bottom item 1 moves the detail list to the second question, which was answered
        // correctly and shows its analysis.
        row(list(all, R.id.rlvBottom), 1).performClick();
        idle();
        q = row(list(all, R.id.rlvDetail), 1);
        assertEquals("[答案] B", text(q, R.id.tvAnswer));
        assertEquals("B+ 正确", chips(q));
        assertEquals(View.VISIBLE, q.findViewById(R.id.webView_Analyze).getVisibility());
    }

    @Test
    public void lessonRecordListsTheLessonsFilesAndOpensOne() {
        ErrorBenActivity_ book = openLesson(1);
        ((ViewGroup) book.findViewById(R.id.tabStrip)).getChildAt(2).performClick();
        // Stays null if no ErrorBenStoryFragment_ is attached, and then the list lookup below
        // throws.
        View story = null;
        for (Fragment f : book.getFragmentManager().getFragments())
            if (f instanceof ErrorBenStoryFragment_) story = f.getView();
        final RecyclerView files = list(story, R.id.rvErrRecycle);
        final TextView title = story.findViewById(R.id.tvErrTitle);
        // The files and the title may arrive separately, so both are waited for.
        TestServer.waitFor(() -> count(files) == 2 && title.length() > 0);
        assertEquals("2026-11-30 星期一 数学课", title.getText().toString());
        assertEquals("第11课课件.pdf", text(row(files, 0), R.id.errorben_detail_download_title));
        assertEquals("第11课练习.pdf", text(row(files, 1), R.id.errorben_detail_download_title));
        // Clicking a file starts a plain ACTION_VIEW intent for the file's URL on the local
        // server.
        row(files, 1).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/lesson_2.pdf", open.getDataString());
    }

        @Test
    public void exercisesShowTheirDateRangeAndWrongItemsAndOpenTheExercise() {
        final RecyclerView exercises = page(WrongLianXiFragment_.class, R.id.mRecycleWrong);
        TestServer.waitFor(() -> count(exercises) == 1);
        View first = row(exercises, 0);
        // The expected range is built with the app's own Utils.formatDate (style 4) from two
        // epoch-second strings, so the test follows whatever format that method produces.
        assertEquals(Utils.formatDate("1796378400", 4) + "~" + Utils.formatDate("1796479200", 4),
                text(first, R.id.item_wronglx_timestartend));
        // The first entry in the row's nested wrong-item list reads "2".
        assertEquals("2", text(row(list(first, R.id.item_wronglx_erroritemrecycle), 0), R.id.item_wronglx_error));
        // Scrolling to the end first makes the push-up a load-more, which finds nothing further.
        exercises.scrollBy(0, 1000);
        drag(page(WrongLianXiFragment_.class, R.id.mWrongQuestionRefresh), -300);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        first.performClick();
        Intent exercise = started(LianXiCommitActivity_.class);
        // The exercise opens with its id and is_error_ben set to 1.
        assertEquals(101, exercise.getIntExtra("exercise_id", 0));
        assertEquals(1, exercise.getIntExtra("is_error_ben", 0));
    }

    @Test
    public void examsShowTheEmptyErrorBook() {
        final MultiStateView state = page(WrongKaoShiFragment_.class, R.id.multiStateView);
        TestServer.waitFor(() -> state.getViewState() == MultiStateView.ViewState.EMPTY);
        // With no exams the page stays in the EMPTY state with its message, and tapping the empty
        // view reloads into the same state.
        assertEquals("暂无错题本", text(state, R.id.widget_empty_msg));
        // a tap on the empty view refreshes again
        state.findViewById(R.id.empty_root_layout).performClick();
        assertEquals(MultiStateView.ViewState.EMPTY, state.getViewState());
    }

    @Test
    public void revisionExpandsItemsAndListsMicroLecturesOfEveryRow() throws Exception {
        // a third wrong item of exercise 101 with two micro-lectures, so two rows hold a grid; it
        // has no answer yet
        Method list = Store.class.getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        JsonObject exercise = ((JsonArray) list.invoke(server.store(), "exercises")).get(0).getAsJsonObject();
        // Gson's parseString is lenient, so it accepts the unquoted keys and single-quoted
        // strings; the empty answer leaves this item without an answer to show.
        JsonObject third = JsonParser.parseString("{number:4,title:'x-1=3',answer:'',"
                + "parse:'',weike:'',weike_child:[{number:1,uuid:'w104'},{number:2,uuid:'w105'}]}").getAsJsonObject();
        exercise.getAsJsonArray("items").add(third);
        // Adding number 4 to child 3001's wrong list makes the revision screen list three items
        // instead of two.
        exercise.getAsJsonObject("results").getAsJsonObject("3001").getAsJsonArray("wrong")
                .add(JsonParser.parseString("{number:4,color:1}"));

        final RecyclerView exercises = page(WrongLianXiFragment_.class, R.id.mRecycleWrong);
        TestServer.waitFor(() -> count(exercises) == 1);
        row(exercises, 0).performClick();
        final LianXiCommitActivity_ commit = TestServer.next(home, LianXiCommitActivity_.class);
        TestServer.waitFor(() -> count(list(v(commit), R.id.rlvExDetail)) > 0);
        // Committing from the exercise opens the revision screen rather than submitting, because
        // this exercise is in the error book.
        commit.findViewById(R.id.btnEXCommit).performClick();
        final ErrorLianXiReviseActivity_ revise = TestServer.next(commit, ErrorLianXiReviseActivity_.class);
        TestServer.waitFor(() -> count(list(v(revise), R.id.wrongCourseRecycle)) == 3);
        assertEquals("一元一次方程练习", text(v(revise), R.id.tvTitlee));
        final RecyclerView items = list(v(revise), R.id.wrongCourseRecycle);

        // Row 0 has a single micro-lecture behind rlWeikeOne, while rows 1 and 2 hold a grid and
        // are opened by grid position; each start carries its own weike_key.
        row(items, 0).findViewById(R.id.rlWeikeOne).performClick();
        assertEquals("w101", started(WeikeAcitivity_.class).getStringExtra("weike_key"));
        row(list(row(items, 1), R.id.itemWeikeRecycle), 1).performClick();
        assertEquals("w103", started(WeikeAcitivity_.class).getStringExtra("weike_key"));
        row(list(row(items, 2), R.id.itemWeikeRecycle), 0).performClick();
        assertEquals("w104", started(WeikeAcitivity_.class).getStringExtra("weike_key"));

        // Tapping the toggle shows row 0's answer; row 2 has an empty answer, so its toggle is
        // hidden.
        row(items, 0).findViewById(R.id.expanLayout).performClick();
        assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.rlAnswerJiexi).getVisibility());
        assertEquals("［答案］x=5", text(row(items, 0), R.id.tvAnswer));
        assertEquals(View.GONE, row(items, 2).findViewById(R.id.expanLayout).getVisibility());
        // a reload starts every item collapsed again, and one tap opens it; the answer given to
        // the third item meanwhile shows with its toggle
        third.addProperty("answer", "x=4");
        // A positive dy pulls down, which reloads the list; waiting for row 0 to collapse shows
        // that the reload has been applied.
        drag(revise.findViewById(R.id.mWrongQuestionRefresh), 300);
        TestServer.waitFor(() -> row(items, 0).findViewById(R.id.rlAnswerJiexi).getVisibility() == View.GONE);
        assertEquals("［答案］x=4", text(row(items, 2), R.id.tvAnswer));
        assertEquals(View.VISIBLE, row(items, 2).findViewById(R.id.tvAnswer).getVisibility());
        assertEquals(View.VISIBLE, row(items, 2).findViewById(R.id.expanLayout).getVisibility());
        row(items, 0).findViewById(R.id.expanLayout).performClick();
        assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.rlAnswerJiexi).getVisibility());
        // After the toggle is tapped once more, the icon shows the collapse glyph.
        assertEquals(revise.getString(R.string.icon_wrong_detail_collapse), text(row(items, 0), R.id.iconExpand));
    }

    @Test
    public void reviewQuizMarksRightAndWrongAnswersAndRefusesAnEmptyOne() {
        // The review button opens the review quiz for the chosen course, whose title names that
        // course.
        study.getView().findViewById(R.id.navReviewButton).performClick();
        final ReviewTiMuActivity_ quiz = TestServer.next(home, ReviewTiMuActivity_.class);
        assertEquals("数学课堂错题本复习", text(v(quiz), R.id.title));
        TestServer.waitFor(() -> count(list(v(quiz), R.id.rlvBottom)) == 3);
        assertEquals("第3课 数学课", text(row(list(v(quiz), R.id.rlvDetail), 0), R.id.tvTitle));
        View q = row(list(v(quiz), R.id.rlvDetail), 1);
        // Committing with no choice is refused with a toast, and the commit button stays visible.
        q.findViewById(R.id.commitBtn).performClick();
        assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, q.findViewById(R.id.commitBtn).getVisibility());

        // Choosing option B and committing marks it right and hides the commit button.
        row(list(q, R.id.rlvWrite), 1).performClick();
        q.findViewById(R.id.commitBtn).performClick();
        idle();
        assertEquals("B+ 正确", chips(q));
        assertEquals(View.GONE, q.findViewById(R.id.commitBtn).getVisibility());

        // Bottom item 1 moves to the next question; there A is right and B wrong, and the answer
        // shown is "A,C".
        row(list(v(quiz), R.id.rlvBottom), 1).performClick();
        idle();
        row(list(q, R.id.rlvWrite), 0).performClick();
        row(list(q, R.id.rlvWrite), 1).performClick();
        q.findViewById(R.id.commitBtn).performClick();
        idle();
        assertEquals("A+ B- 错误", chips(q));
        assertEquals("[答案] A,C", text(q, R.id.tvAnswer));
    }
}
