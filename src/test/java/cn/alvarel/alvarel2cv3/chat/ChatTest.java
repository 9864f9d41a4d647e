/*
 * Drives the chat screen end to end against a running SchoolServer. Each test logs in the
 * one-child parent, starts the socket service by hand and opens a chat with a teacher. It then
 * checks that three places agree: the on-screen rows, the local database through DBHelper and the
 * server's stored messages. Teachers' messages are injected through the server's HTTP stub
 * endpoint, not through the app. setUp, connect and openChat must run in that order, and tearDown
 * closes the chats, the socket and the server so the next test starts clean.
 */
package cn.alvarel.alvarel2cv3.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.PhotoPickerActivity_;
import cn.alvarel.alvarel2cv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Message;
import cn.alvarel.alvarel2cv3.service.WebSocketService;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Chat with a teacher against the stand-in school server and its IM socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SchoolServer server;
    private HomeIndexActivity_ home;
    private DBHelper db;
    /**
     * Every chat opened is kept so tearDown can take it through pause, stop and destroy.
     */
    private final List<ActivityController<SocketContactActivity_>> chats = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server starts first so login's requests reach it.
        server = TestServer.start();
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
        // Fetched after login, because start dropped the previously cached instance.
        db = DBHelper.getInstance(app);
        // home has stored the teachers and the offline messages
        TestServer.waitFor(() -> db.isHaveMsgId("seed3"));
    }

    @After
    public void tearDown() {
        // Screens go first, then the socket, then the server the socket was connected to.
        for (ActivityController<SocketContactActivity_> chat : chats) chat.pause().stop().destroy();
        WebSocketService.closeSocket(true);
        server.stop();
    }

    /** Runs the socket service home started (Robolectric only records starts) until bound. */
    private void connect() {
        // Takes the oldest recorded service start, expected to be the one home made.
        Intent started = shadowOf(app).getNextStartedService();
        // create, then startCommand with flags 0 and start id 1, runs the service as the system
        // would after startService.
        WebSocketService service = Robolectric.buildService(WebSocketService.class, started).create().startCommand(0, 1).get();
        // Registers the binder so any bindService for this component, including the chat screen's,
        // connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class), service.onBind(started));
        // A non-null token is the signal used here that the socket login has completed.
        TestServer.waitFor(() -> K12Application.getInstance().getToken() != null);
    }

    private SocketContactActivity_ openChat(String teacherId) {
        // teacher_id selects the conversation. The tests use the same ids that teacherSend posts
        // under.
        Intent intent = new Intent(home, SocketContactActivity_.class).putExtra("teacher_id", teacherId);
        // setup runs create through visible, and the controller stays in chats for cleanup.
        chats.add(Robolectric.buildActivity(SocketContactActivity_.class, intent).setup());
        return chats.get(chats.size() - 1).get();
    }

    private static ListAdapter rows(Activity chat) {
        return ((ListView) chat.findViewById(R.id.lvChatMsg)).getAdapter();
    }

    private static Message last(Activity chat) {
        return (Message) rows(chat).getItem(rows(chat).getCount() - 1);
    }

    private static View rowView(Activity chat, int position, int id) {
        // Builds a fresh row with no recycled view, so the check sees what the adapter sets for
        // that message now.
        return rows(chat).getView(position, null, null).findViewById(id);
    }

    private JsonObject stored(String msgid) {
        // A linear search of the server's store by msgid. It returns null when the server never
        // received the message.
        for (JsonElement e : server.store().messages())
            if (msgid.equals(e.getAsJsonObject().get("msgid").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private Response http(String path, FormBody form) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/" + path);
        // Uses a separate OkHttpClient, not the app's. A null form sends a GET; otherwise the
        // request is a POST.
        return new OkHttpClient().newCall((form == null ? request : request.post(form)).build()).execute();
    }

    private String teacherSend(String teacherId, String content) throws Exception {
        // Posts as the teacher to the server's stub endpoint. The reply's data.msgid names the new
        // message.
        FormBody form = new FormBody.Builder().add("teacher_id", teacherId).add("student_uid", "3001").add("content", content).build();
        return JsonParser.parseString(http("stub/teacher_send", form).body().string())
                .getAsJsonObject().getAsJsonObject("data").get("msgid").getAsString();
    }

    private void sendText(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.imChatInput)).setText(text);
        // Takes the same path as a user: fill in the input, then tap send.
        chat.findViewById(R.id.chat_send_btn).performClick();
    }

    /** Marked sent on screen and in the database; the server holds it. */
    private JsonObject assertSent(final Message m, String type) {
        // Status is 0 while sending and 1 once acknowledged.
        TestServer.waitFor(() -> m.getStatus() == 1);
        // The database row must agree, not only the in-memory message.
        assertEquals(1, db.getMessage(m.getMsgid()).getStatus());
        JsonObject s = stored(m.getMsgid());
        assertEquals(type, s.get("type").getAsString());
        assertFalse(s.get("from_teacher").getAsBoolean());
        // The server's data equals the stored content: the text for type 1, the uploaded path for
        // images and voice.
        assertEquals(db.getMessage(m.getMsgid()).getContent(), s.get("data").getAsString());
        return s;
    }

    @Test
    public void textIsSentAndAnEmptyOneRefused() {
        connect();
        SocketContactActivity_ chat = openChat("9001");
        // The row count before the attempt, which is also the index the next row will take.
        int count = rows(chat).getCount();
        // Whitespace-only input is refused with a toast and adds no row.
        sendText(chat, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(count, rows(chat).getCount());

        sendText(chat, "明天几点到校？");
        Message m = last(chat);
        // Status is still 0 straight after the send, before the socket acknowledges.
        assertEquals(0, m.getStatus());
        // The new row at index count shows its progress spinner while the message is pending.
        assertEquals(View.VISIBLE, rowView(chat, count, R.id.chat_progress).getVisibility());
        // Type "1" is a text message.
        assertEquals("明天几点到校？", assertSent(m, "1").get("data").getAsString());
    }

    @Test
    public void imageIsUploadedSentAndShown() throws Exception {
        connect();
        SocketContactActivity_ chat = openChat("9001");
        // The image button opens the photo picker for a result.
        chat.findViewById(R.id.imImage).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity_.class.getName(), pick.getComponent().getClassName());
        File png = new File(app.getCacheDir(), "pick.png");
        // A real 40 x 30 PNG in the cache dir, so the upload has a readable file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> picked = new ArrayList<>();
        picked.add("file://" + png.getAbsolutePath());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));

        Message m = last(chat);
        // Type "2" is an image message, whose row shows the image view.
        assertEquals("2", m.getType());
        assertEquals(View.VISIBLE, rowView(chat, rows(chat).getCount() - 1, R.id.chat_image).getVisibility());
        String url = assertSent(m, "2").get("data").getAsString();
        // The server answers with a relative path under files/, which is fetched below to show the
        // upload landed.
        assertTrue(url, url.startsWith("files/"));
        assertEquals(200, http(url, null).code());
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at (10, 10) inside the button, with its down time set to now.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0));
    }

    @Test
    public void voiceIsRecordedUploadedAndSentButAShortOneRefused() throws Exception {
        connect();
        SocketContactActivity_ chat = openChat("9001");
        // Switching to voice input reveals the hold-to-talk button.
        chat.findViewById(R.id.imAudio).performClick();
        final View button = chat.findViewById(R.id.voice_btn);
        // Waits for layout so the touch point at (10, 10) falls inside the button.
        TestServer.waitFor(() -> button.getWidth() > 20);
        int count = rows(chat).getCount();
        // An immediate down and up is refused: the hint text changes and no row is added.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("时间过短，请重试", ((TextView) chat.findViewById(R.id.voice_msg)).getText().toString());
        assertEquals(count, rows(chat).getCount());

        touch(button, MotionEvent.ACTION_DOWN);
        // The button is held for 1.3 s of real time, which the message records as voice_length 1.
        Thread.sleep(1300);
        touch(button, MotionEvent.ACTION_UP);
        Message m = last(chat);
        assertEquals("3", m.getType());
        assertEquals(1, m.getVoice_length());
        JsonObject s = assertSent(m, "3");
        assertEquals(1, s.get("voice_length").getAsInt());
        // The uploaded recording is fetched back and must not be empty.
        assertTrue(http(s.get("data").getAsString(), null).body().bytes().length > 0);
    }

    @Test
    public void aTeachersMessageIsStoredAndShownInTheOpenChat() throws Exception {
        connect();
        // no chat open: the service stores it
        String first = teacherSend("9001", "请带好雨伞");
        // No chat screen is open, so a stored row shows the service saves incoming messages by
        // itself.
        TestServer.waitFor(() -> db.isHaveMsgId(first));
        // getFromMe false marks the teacher as the sender.
        assertFalse(db.getMessage(first).getFromMe());

        SocketContactActivity_ chat = openChat("9001");
        // after leaving the screen and coming back, a message still arrives once
        chats.get(0).pause().stop().restart().resume();
        // Counted after the pause, stop, restart and resume cycle, so count + 1 below catches a
        // message shown twice.
        int count = rows(chat).getCount();
        String second = teacherSend("9001", "下午三点放学");
        // Waits until the newest row is the second message.
        TestServer.waitFor(() -> second.equals(last(chat).getMsgid()));
        assertEquals(count + 1, rows(chat).getCount());
        assertFalse(last(chat).getFromMe());
        assertEquals("下午三点放学", db.getMessage(second).getContent());
    }

    private static void pull(Activity chat) {
        ((MaterialRefreshLayout) chat.findViewById(R.id.im_refresh)).autoRefresh();
    }

    private static void pullUntil(Activity chat, int count) {
        // autoRefresh triggers the same load as a user's pull.
        pull(chat);
        TestServer.waitFor(() -> rows(chat).getCount() == count);
        // A further 600 ms of looper time lets the refresh finish before the next pull.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void historyPagesThroughTheServerThenLocally() throws Exception {
        // written while the parent was offline and not fetched as offline messages
        for (int i = 1; i <= 12; i++) teacherSend("9004", "第" + i + "条");
        // Connecting only after the twelve sends leaves them on the server but not in the
        // database.
        connect();
        SocketContactActivity_ chat = openChat("9004");
        // Nothing is local yet, so the chat opens empty.
        assertEquals(0, rows(chat).getCount());
        // The first pull brings ten messages from the server, with the newest last.
        pullUntil(chat, 10);
        assertEquals("第12条", last(chat).getContent());
        // The second pull brings the remaining two, 12 in all.
        pullUntil(chat, 12);
        pull(chat);
        // A third pull finds nothing older and shows the no-history toast.
        assertEquals("无历史消息", ShadowToast.getTextOfLatestToast());

        SocketContactActivity_ again = openChat("9004");
        // A new screen shows only ten rows from the database, the newest page, although twelve are
        // stored.
        assertEquals(10, rows(again).getCount());
        pullUntil(again, 12);
        // The page holding the oldest message arrives on the next pull.
        assertEquals("第1条", ((Message) rows(again).getItem(0)).getContent());
    }

    @Test
    public void historyPagesLocallyThenThroughTheServer() throws Exception {
        for (int i = 1; i <= 12; i++) teacherSend("9004", "第" + i + "条");
        connect();
        // Sent after connect, so the service stores it while the older twelve stay on the server
        // only.
        String stored = teacherSend("9004", "第13条");
        TestServer.waitFor(() -> db.isHaveMsgId(stored));
        SocketContactActivity_ chat = openChat("9004");
        // Only that one row is local when the chat opens.
        assertEquals(1, rows(chat).getCount());
        // Pulls reach 10 rows, then 13, with the oldest first and the newest last.
        pullUntil(chat, 10);
        pullUntil(chat, 13);
        assertEquals("第1条", ((Message) rows(chat).getItem(0)).getContent());
        assertEquals("第13条", last(chat).getContent());
        pull(chat);
        assertEquals("无历史消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageSentWhileTheConnectionIsDownFailsAndResends() throws Exception {
        connect();
        SocketContactActivity_ chat = openChat("9001");
        // Saved so the server can be restarted at the addresses the app already uses.
        int httpPort = server.getPort(), wsPort = server.getWsPort();
        // Stopping the server drops the socket, and a null token marks the disconnect.
        server.stop();
        TestServer.waitFor(() -> K12Application.getInstance().getToken() == null);

        sendText(chat, "收到请回复");
        final Message failed = last(chat);
        // The send fails without a connection, and the message is flagged for resend.
        TestServer.waitFor(() -> last(chat).getIsResend());
        int position = rows(chat).getCount() - 1;
        // The row's failed icon is the resend control tapped below.
        View resend = rowView(chat, position, R.id.chat_failed);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertTrue(db.getMessage(failed.getMsgid()).getIsResend());

        // Same ports and same message store, so the app reconnects to the address it knows and
        // earlier messages survive.
        server = SchoolServer.start(httpPort, server.store(), wsPort);
        TestServer.waitFor(() -> K12Application.getInstance().getToken() != null);
        // Tapping resend sends the same message again. It must end up sent, with the resend flag
        // cleared.
        resend.performClick();
        assertEquals("收到请回复", assertSent(last(chat), "1").get("data").getAsString());
        assertFalse(last(chat).getIsResend());
    }
}
