/*
 * Drives the leave screens end to end under Robolectric against a local SchoolServer stub, then
 * checks both what the screens render and the leave records in the server's JSON store. Each test
 * starts a fresh server and logs the one-child account into home, which every helper navigates
 * from. Helpers tap tabs and rows, fill the date and time pickers in dialogs, and flatten a row
 * into its visible texts. They poll with waitFor until async loads land. A screen is only used
 * once next() has returned it, so the order of taps in each test matters.
 */
package cn.alvarel.alvarel2cv3.leave;

import static cn.alvarel.alvarel2cv3.TestServer.next;
import static cn.alvarel.alvarel2cv3.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.QingjiaIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.QingjiaShenqinActivity_;
import cn.alvarel.alvarel2cv3.activity.QingjiaXiaojiaActivity_;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;
import k12stub.Store;

/** Leave requests of child 3001 (seed: leave 1, confirmed): the 请假 notices, the leave list, apply, edit, end early. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    /**
     * Started fresh before each test and stopped after it, so every test sees only the seeded
     * store.
     */
    private SchoolServer server;
    private HomeIndexActivity_ home;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        // The returned home activity is the starting point for the notices page and the 我 tab.
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void noticesShowTheChildsLeavesAndOpenTheList() {
        // Waiting for exactly one row means the seeded leave has loaded and no other child's leave
        // is listed.
        RecyclerView notices = notices(1);
        // text() ends each visible TextView with "|", so contains() checks do not depend on how
        // the row lays out its labels.
        String row = text(row(notices, 0));
        assertTrue(row, row.contains("已确认") && row.contains("感冒发烧，去医院看病。"));
        row(notices, 0).performClick();
        // next() fails the test unless the tap started the leave list activity.
        next(home, QingjiaIndexActivity_.class);
    }

    @Test
    public void applyShowsInBothListsThenEditAndEndEarly() {
        // The notices page is opened first so that it is alive when the new leave is submitted;
        // the later notices(2) check relies on that.
        notices(1);
        QingjiaIndexActivity_ list = leaveList(1);
        list.findViewById(R.id.woyaoqingjia).performClick();
        QingjiaShenqinActivity_ form = openForm(list);
        // 08:00 and 18:00 on the day after tomorrow in the default zone, so both times lie ahead
        // and end is after begin.
        Calendar begin = day(8), end = day(18);
        pick(form, R.id.begin_time_lt, begin);
        pick(form, R.id.end_time_lt, end);
        ((EditText) form.findViewById(R.id.leave_edit)).setText("去看牙医");
        submit(form);
        JsonObject l = leave("去看牙医");
        // The store keeps seconds, so the picked times are compared after dividing the
        // milliseconds by 1000.
        assertEquals(begin.getTimeInMillis() / 1000, l.get("begin_time").getAsLong());
        assertEquals(end.getTimeInMillis() / 1000, l.get("end_time").getAsLong());
        assertEquals("13800000001", l.get("mobile").getAsString());
        assertEquals(0, l.get("status").getAsInt());
        assertTrue(text(rowWith(list, "去看牙医")).contains("待确认"));
        // the notices page refreshed on the same event
        notices(2);
        assertTrue(text(rowWith(home, "去看牙医")).contains("待确认"));

        // Editing reopens the same form prefilled with the stored reason.
        rowWith(list, "去看牙医").findViewById(R.id.tvListEdit).performClick();
        QingjiaShenqinActivity_ edit = openForm(list);
        assertEquals("去看牙医", ((EditText) edit.findViewById(R.id.leave_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.leave_edit)).setText("去看牙医，复诊");
        submit(edit);
        // The same student_leave_id shows that the edit updated the record instead of adding one,
        // and the untouched end time survived.
        assertEquals(l.get("student_leave_id"), leave("去看牙医，复诊").get("student_leave_id"));
        assertEquals(end.getTimeInMillis() / 1000, leave("去看牙医，复诊").get("end_time").getAsLong());
        rowWith(list, "去看牙医，复诊").findViewById(R.id.tvListXiaojia).performClick();

        QingjiaXiaojiaActivity_ cancel = next(list, QingjiaXiaojiaActivity_.class);
        // No end time has been picked yet, so the screen refuses with the same ordering toast as
        // the form.
        cancel.findViewById(R.id.rightMenu).performClick();
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        // 19:00 is after the leave's 18:00 end, so the next check, against the leave's end, is the
        // one that fires.
        pick(cancel, R.id.rlXiaojiaJieshu, day(19));
        cancel.findViewById(R.id.rightMenu).performClick();
        assertEquals("销假时间不能大于请假结束时间", ShadowToast.getTextOfLatestToast());
        // 12:00 lies inside 08:00–18:00, so it passes both checks, and the store then carries it
        // as both end_time and cancel_time.
        Calendar early = day(12);
        pick(cancel, R.id.rlXiaojiaJieshu, early);
        submit(cancel);
        // Polled until the store's end_time matches the early time.
        waitFor(() -> leave("去看牙医，复诊").get("end_time").getAsLong() == early.getTimeInMillis() / 1000);
        assertEquals(early.getTimeInMillis() / 1000, leave("去看牙医，复诊").get("cancel_time").getAsLong());
        // The list row is refreshed to show the shortened end time.
        waitFor(() -> text(rowWith(list, "去看牙医，复诊")).contains(" 12:00"));
    }

    @Test
    public void formChecksInTheCodesOrderAndSendsNothing() {
        QingjiaIndexActivity_ list = leaveList(1);
        list.findViewById(R.id.woyaoqingjia).performClick();
        QingjiaShenqinActivity_ form = openForm(list);
        // Begin at 18:00 and end at 08:00 on the same day gives an end before the begin.
        pick(form, R.id.begin_time_lt, day(18));
        pick(form, R.id.end_time_lt, day(8));
        // the reason is empty too, but the times come first
        assertToast(form, "结束时间必须大于开始时间");
        // 20:00 passes the time check, which leaves the empty reason to be caught next.
        pick(form, R.id.end_time_lt, day(20));
        assertToast(form, "请输入请假事由");
        ((EditText) form.findViewById(R.id.leave_edit)).setText("家中有事");
        ((EditText) form.findViewById(R.id.phone_number_edittext)).setText("");
        assertToast(form, "请填写手机号");
        ((EditText) form.findViewById(R.id.phone_number_edittext)).setText("1380000");
        assertToast(form, "请输入正确的手机号");
        // The store still holds only its seeded leaves, so none of the refused submits reached the
        // server.
        assertEquals(2, server.store().leaves().size());
        // Back does not close the form at once; it raises a confirm dialog.
        form.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && !form.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the queued work from the positive button, after which the form is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void aNewRequestIsForAllOfTomorrowInChinaTime() {
        QingjiaIndexActivity_ list = leaveList(1);
        list.findViewById(R.id.woyaoqingjia).performClick();
        QingjiaShenqinActivity_ form = openForm(list);
        ((EditText) form.findViewById(R.id.leave_edit)).setText("去外婆家");
        // No times are picked, so the form sends its own defaults.
        submit(form);
        // The expected default is built in GMT+8 whatever the JVM's zone is: tomorrow at
        // 07:00:00.000.
        Calendar begin = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        begin.add(Calendar.DAY_OF_YEAR, 1);
        begin.set(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH), begin.get(Calendar.DAY_OF_MONTH), 7, 0, 0);
        begin.set(Calendar.MILLISECOND, 0);
        assertEquals(begin.getTimeInMillis() / 1000, leave("去外婆家").get("begin_time").getAsLong());
        // The end is 15 × 3600 seconds later, which is 22:00 the same day.
        assertEquals(begin.getTimeInMillis() / 1000 + 15 * 3600, leave("去外婆家").get("end_time").getAsLong());
    }

    @Test
    public void noticesKeepTheirRowsWhenLoadingMoreFailsOrFindsNoMore() throws Exception {
        // list is not public, so it is reached by reflection; the test adds to the array it
        // returns and then expects the server to serve the additions.
        Method list = Store.class.getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        JsonArray leaves = (JsonArray) list.invoke(server.store(), "leaves");
        JsonObject first = leaves.get(0).getAsJsonObject();
        // Five copies of the seeded leave get ids 11 to 15, create times 1 to 5 seconds older and
        // remarks 事假1 to 事假5. That makes six leaves, while the first page shows five, so one is
        // left for load more.
        for (int i = 1; i <= 5; i++) {
            JsonObject l = first.deepCopy();
            l.addProperty("student_leave_id", 10 + i);
            l.addProperty("create", first.get("create").getAsLong() - i);
            l.addProperty("remark", "事假" + i);
            leaves.add(l);
        }
        RecyclerView notices = notices(5);
        MultiStateView state = (MultiStateView) notices.getParent();
        // Children 1 and 2 of the state view's parent are used as the refresh header and the
        // load-more footer.
        View header = ((ViewGroup) state.getParent()).getChildAt(1), footer = ((ViewGroup) state.getParent()).getChildAt(2);
        // home's offline messages reload the page once (event 10013): that reload ends first
        DBHelper db = DBHelper.getInstance(home);
        // Once seed3 is stored, 600 ms of idling lets the reload it triggers finish before the
        // drag starts.
        waitFor(() -> db.isHaveMsgId("seed3"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitFor(() -> header.getVisibility() == View.GONE);
        // With the API pointed at a dead address, the load-more request fails.
        TestServer.setApi(TestServer.deadUrl());
        TestServer.drag(notices, true);
        waitFor(() -> footer.getVisibility() == View.GONE);
        // The failed load leaves the five rows showing instead of switching to an error state.
        assertEquals(MultiStateView.ViewState.CONTENT, state.getViewState());
        // the sixth is gone from the server by the next try, whose page is empty
        leaves.remove(leaves.size() - 1);
        // Points the API back at the stub server for the second try.
        TestServer.setApi("http://127.0.0.1:" + server.getPort() + "/");
        TestServer.drag(notices, true);
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(MultiStateView.ViewState.CONTENT, state.getViewState());
        // The empty page adds nothing, so the count stays at the five first-page rows.
        assertEquals(5, notices.getAdapter().getItemCount());
    }

    /** The 动态 tab's 请假 page. */
    private RecyclerView notices(int rows) {
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(0).performClick();
        // The tab strip appears only after the tab's view is built, so it is waited for before it
        // is tapped; both tabs are chosen by child position.
        waitFor(() -> home.findViewById(R.id.dynamicTabStrip) != null);
        ((ViewGroup) home.findViewById(R.id.dynamicTabStrip)).getChildAt(2).performClick();
        // Returns only once the list holds exactly the expected number of rows.
        return list(home, R.id.mRecycleQingjia, rows);
    }

    /** The leave list, from the 我 tab's 请假. */
    private QingjiaIndexActivity_ leaveList(int rows) {
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(4).performClick();
        // Child 4 of the bottom bar is the 我 tab; meQingjia is waited for because that tab builds
        // its views after the tap.
        waitFor(() -> home.findViewById(R.id.meQingjia) != null);
        home.findViewById(R.id.meQingjia).performClick();
        QingjiaIndexActivity_ list = next(home, QingjiaIndexActivity_.class);
        list(list, R.id.mRecycleQingjia, rows);
        return list;
    }

    private static QingjiaShenqinActivity_ openForm(Activity from) {
        QingjiaShenqinActivity_ form = next(from, QingjiaShenqinActivity_.class);
        // The phone field is filled after the form loads, so a non-empty phone means the form is
        // ready. Later phone checks start from that prefilled number.
        waitFor(() -> ((EditText) form.findViewById(R.id.phone_number_edittext)).length() > 0);
        return form;
    }

    private static RecyclerView list(Activity a, int id, int rows) {
        // An exact match rather than at least, so a list that shows more rows than expected keeps
        // polling.
        waitFor(() -> ((RecyclerView) a.findViewById(id)).getAdapter() != null
                && ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount() == rows);
        return (RecyclerView) a.findViewById(id);
    }

    private static View row(RecyclerView rv, int i) {
        // Scrolling and then idling 100 ms lets the row be laid out; a row that is off-screen has
        // no holder.
        rv.scrollToPosition(i);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The list's row whose reason is remark, once the list shows it. */
    private static View rowWith(Activity a, String remark) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.mRecycleQingjia);
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
                rv.scrollToPosition(i);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                // The trailing "|" from text() ends the match, so "去看牙医" does not match the row
                // "去看牙医，复诊". found[0] holds the last row scanned, but it is returned only after a
                // match.
                if (h != null && text(found[0] = h.itemView).contains("请假事由：" + remark + "|")) return true;
            }
            return false;
        });
        return found[0];
    }

    private static String text(View v) {
        // Hidden or gone TextViews contribute nothing.
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        StringBuilder s = new StringBuilder();
        // Children are visited depth-first in order, so the texts keep their on-screen order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The day after tomorrow at the given hour. */
    private static Calendar day(int hour) {
        Calendar c = Calendar.getInstance();
        // Two days ahead in the default zone; the set call then clears minutes and seconds, and
        // the next line clears milliseconds.
        c.add(Calendar.DAY_OF_YEAR, 2);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Taps the row and picks the time in the picker dialog it opens. */
    private static void pick(Activity a, int rowId, Calendar c) {
        a.findViewById(rowId).performClick();
        // The row's click opens an AlertDialog that holds both the date and the time picker.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        find(root, DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        find(root, TimePicker.class).setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        // Minutes are always 0, matching day(), which only makes whole hours.
        find(root, TimePicker.class).setCurrentMinute(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the positive button's callback, so the row shows the new time before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the first match, or null when no view of that type
        // exists.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static void assertToast(Activity form, String message) {
        form.findViewById(R.id.rightMenu).performClick();
        // Reads the latest toast; a click that raised no toast would leave the previous one, which
        // is why each check in a row expects a different message.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** 提交, then 确定 in the confirm dialog; the screen closes once the server has answered. */
    private static void submit(Activity form) {
        form.findViewById(R.id.rightMenu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submit waits for the screen to finish, so callers may read the store right after.
        waitFor(form::isFinishing);
    }

    private JsonObject leave(String remark) {
        for (JsonElement e : server.store().leaves()) {
            // Matches the remark exactly and returns the first such record; when none matches, the
            // AssertionError fails the test.
            if (e.getAsJsonObject().get("remark").getAsString().equals(remark)) return e.getAsJsonObject();
        }
        throw new AssertionError("not in the store: " + remark);
    }
}
