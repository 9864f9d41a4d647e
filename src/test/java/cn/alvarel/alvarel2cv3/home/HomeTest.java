/*
 * Checks the home screen that TestServer.loginToHome opens for the one-child user against a local
 * SchoolServer: the five bottom tabs and their titles, restoring the chosen tab after recreate,
 * and caching school and course data. It also covers storing teachers and offline messages,
 * logging out, exiting with a double back press, and the toast for a permission result. Tab clicks
 * are followed by idling the main looper, and started activities are read from the application
 * shadow through next().
 */
package cn.alvarel.alvarel2cv3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;


import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LoginActivity_;
import cn.alvarel.alvarel2cv3.activity.ReviewTiMuActivity_;
import cn.alvarel.alvarel2cv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.fragment.DynamicFragment_;
import cn.alvarel.alvarel2cv3.fragment.FindMainFragment_;
import cn.alvarel.alvarel2cv3.fragment.LetterFragment_;
import cn.alvarel.alvarel2cv3.fragment.MeFragment_;
import cn.alvarel.alvarel2cv3.fragment.NavigationFragment_;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.SlideTripTabLayout;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;

/** The home screen as the login chain opens it, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SchoolServer server;
    private HomeIndexActivity_ home;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tab(int index) {
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns the last fragment in the manager's list that is added and not hidden, or null; with
     * one visible tab, that is the current one.
     */
    private static Fragment shown(Activity a) {
        Fragment visible = null;
        for (Fragment f : a.getFragmentManager().getFragments()) if (f.isAdded() && !f.isHidden()) visible = f;
        return visible;
    }

    /** The next started activity of the given type (others started meanwhile are skipped). */
    private Intent next(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName()))
            intent = shadowOf(app).getNextStartedActivity();
        assertTrue(type.getSimpleName(), intent != null);
        return intent;
    }

    private static String tabs(View strip) {
        StringBuilder sb = new StringBuilder();
        SlideTripTabLayout s = (SlideTripTabLayout) strip;
        // Joins the strip's tab labels with single spaces, so a whole strip compares against one
        // string.
        for (int i = 0; i < s.getChildCount(); i++) sb.append(((TextView) s.getChildAt(i)).getText()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void fiveTabsSwitchWithTheirTitlesAndTheChosenTabSurvivesRecreate() {
        Class<?>[] types = {DynamicFragment_.class, LetterFragment_.class, NavigationFragment_.class,
                FindMainFragment_.class, MeFragment_.class};
        String[] titles = {"示范实验学校", "私信", "学业", "发现", "我"};
        // Clicks the tabs from the last to the first and checks each title and its fragment class.
        for (int i = types.length - 1; i >= 0; i--) {
            tab(i);
            assertEquals(titles[i], title(home));
            assertEquals(types[i], shown(home).getClass());
        }
        assertEquals("全部 考试 请假", tabs(home.findViewById(R.id.dynamicTabStrip)));

        tab(3);
        // recreate builds a new activity object, so a lifecycle callback captures it; the array
        // lets the anonymous class store it.
        final HomeIndexActivity_[] again = new HomeIndexActivity_[1];
        app.registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity instanceof HomeIndexActivity_) again[0] = (HomeIndexActivity_) activity;
            }
        });
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The 发现 tab chosen before recreate is shown again in the new instance.
        assertEquals("发现", title(again[0]));
        assertEquals(FindMainFragment_.class, shown(again[0]).getClass());
        // the evaluation tab shows the task the server names, one page per party
        TestServer.waitFor(() -> "2026学年第一学期综合素质评价".equals(
                ((TextView) again[0].findViewById(R.id.findTaskName)).getText().toString()));
        assertEquals("家长 自评 同学 老师", tabs(again[0].findViewById(R.id.findTabStrip)));
    }

    @Test
    public void schoolAndCoursesAreCachedWithAllFirstAndTheStudyTabOffersThem() {
        // Both caches are filled in the background, so the test waits for them; "全部" comes first
        // among the four categories.
        TestServer.waitFor(() -> Utils.getCourseInfo(app) != null
                && Utils.getSchoolInfo(app) != null);
        assertEquals("全部", Utils.getSchoolInfo(app).getActivity_category().get(0).getName());
        assertEquals(4, Utils.getSchoolInfo(app).getActivity_category().size());
        tab(2);
        Spinner courses = (Spinner) home.findViewById(R.id.navCourseSpinner);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < courses.getCount(); i++) names.append(courses.getItemAtPosition(i)).append(' ');
        assertEquals("全科 语文 数学 英语", names.toString().trim());
        assertEquals("课堂 练习 考试", tabs(home.findViewById(R.id.navTabStrip)));
        // another course: the error book pages and the review entry follow it
        courses.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shown(home).getChildFragmentManager().getFragments().size());
        for (Fragment page : shown(home).getChildFragmentManager().getFragments())
            assertEquals("2", page.getArguments().getString("course_id"));
        home.findViewById(R.id.navReviewButton).performClick();
        Intent review = next(ReviewTiMuActivity_.class);
        assertEquals("2", review.getStringExtra("course_id"));
        assertEquals("数学", review.getStringExtra("course_name"));
    }

    @Test
    public void teachersAndOfflineMessagesAreStoredAndTheLetterTabMarksUnread() {
        final DBHelper db = DBHelper.getInstance(app);
        // Waits until both offline messages are stored; seed5 must not be stored.
        TestServer.waitFor(() -> db.isHaveMsgId("seed3") && db.isHaveMsgId("seed4"));
        assertEquals(3, db.getTeacherSize());
        assertFalse(db.isHaveMsgId("seed5"));
        // The server marks seed3 as delivered.
        for (JsonElement m : server.store().messages())
            if (m.getAsJsonObject().get("msgid").getAsString().equals("seed3"))
                assertTrue(m.getAsJsonObject().get("delivered").getAsBoolean());
        View badge = ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(1)
                .findViewById(R.id.widget_nav_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Posting this event hides the badge on the letter tab.
        EventBus.getDefault().post(new MessageEvent(10005));
        assertEquals(View.GONE, badge.getVisibility());

        tab(1);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.letterRecycler);
        // The letter tab lists the three teachers; the first shows as unread and the third does
        // not.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("王芳", ((TextView) first.findViewById(R.id.letterName)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.letterUnread).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.letterUnread).getVisibility());
        // Opening a teacher starts the chat with that teacher's id.
        first.performClick();
        assertEquals("9001", next(SocketContactActivity_.class).getStringExtra("teacher_id"));
    }

    @Test
    public void theMeTabShowsTheChildAndLogsOut() {
        tab(4);
        assertEquals("张小明", ((TextView) home.findViewById(R.id.meName)).getText().toString());
        // Logging out starts the login screen and finishes home.
        home.findViewById(R.id.meLogout).performClick();
        next(LoginActivity_.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnceWarnsAndTwiceClosesTheApp() {
        // The first back press only warns with a toast; the second one finishes the activity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.index_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anInterruptedPermissionRequestOnlyWarns() {
        // Empty permission and result arrays for this request code lead only to the denial toast,
        // and the activity stays open.
        home.onRequestPermissionsResult(104, new String[0], new int[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("权限被禁止"));
        assertFalse(home.isFinishing());
    }

    /**
     * Gives empty bodies to every lifecycle callback except onActivityCreated, which subclasses
     * must supply.
     */
    private abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
