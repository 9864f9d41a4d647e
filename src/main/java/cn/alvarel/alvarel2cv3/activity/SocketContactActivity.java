/*
 * Runs a one-to-one chat screen between the signed-in student and one teacher, whose id arrives in
 * the launching intent. Every message is kept in one list shared with ChatAdapter. That list is
 * filled from the local database page by page, then from a paged server history call, and grows
 * with socket frames handled in onMessageReceived and with messages the user sends. Text goes
 * straight out over the socket. Pictures and voice recordings are first stored locally as pending,
 * uploaded off to the side, then sent as their returned URL under the same message id. A later
 * sendStatus frame with that id marks the stored message as sent, and the adapter's item click
 * resends a message according to its type.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseContactActivity;
import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.adapter.ChatAdapter;
import cn.alvarel.alvarel2cv3.audio.AudioManager;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Message;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Teacher;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Unread;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.HistoryModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.QiNiuToken;
import cn.alvarel.alvarel2cv3.response.UploadFileModel;
import cn.alvarel.alvarel2cv3.utils.AppConfig;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Logger;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.IconTextView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_socket_contact)
public class SocketContactActivity extends BaseContactActivity {

    @ViewById(R.id.im_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.lvChatMsg)
    ListView chatListView;
    @ViewById(R.id.imAudio)
    IconTextView audioButton;
    @ViewById(R.id.imImage)
    IconTextView imageButton;
    @ViewById(R.id.chat_send_btn)
    TextView sendButton;
    @ViewById(R.id.imChatInput)
    EditText inputEdit;
    @ViewById(R.id.btnHideVoice)
    ImageButton hideVoiceButton;
    @ViewById(R.id.im_voice)
    RelativeLayout voiceLayout;
    @ViewById(R.id.voice_btn)
    ImageButton voiceButton;
    @ViewById(R.id.voice_msg)
    TextView voiceMsgText;
    @ViewById(R.id.voice_time)
    TextView voiceTimeText;
    @ViewById(R.id.rootView)
    RelativeLayout rootLayout;
    @ViewById(R.id.im_bottom)
    LinearLayout bottomLayout;

    /**
     * Loaded from the database by teacherId in loadTeacher; it supplies the title and is handed to
     * ChatAdapter.
     */
    private Teacher teacher;
    private MP3Recorder recorder;
    /**
     * Path of the recording in progress. It becomes the content of the voice message, and
     * uploadVoiceToServer later reads it back from the database by message id.
     */
    private String recordPath = "";
    private File voiceFile;
    /**
     * Time of the press in milliseconds; both the on-screen countdown and the final voice duration
     * are measured from it.
     */
    private long recordStartTime = 0L;
    private int studentUid;
    private String teacherId;
    private DBHelper dbHelper;
    private ChatAdapter chatAdapter;
    private List<Message> messages = new ArrayList<>();
    /**
     * historyIndex is the local database page passed to getHistoryMessage; it starts at 0 and is
     * raised before each pull. hasMoreHistory turns false at the first empty local page.
     * historyOffset is the server paging cursor, sent as-is and replaced by the offset each
     * response returns; "-1" stops further server requests.
     */
    private int historyIndex = 0;
    private boolean hasMoreHistory = true;
    private String historyOffset = "0";
    /**
     * Maps a message id to a local picture uri that is waiting for upload. It is concurrent
     * because uploadImages walks it on a worker thread while the UI thread clears and refills it.
     */
    private Map<String, String> pendingImages = new ConcurrentHashMap<>();
    private String inputText;

    /**
     * Maps a message id to the URL returned by the upload; these maps are filled in the upload
     * callbacks.
     */
    private HashMap<String, String> uploadedImages = new HashMap<>();
    private HashMap<String, String> uploadedAudios = new HashMap<>();

    private Handler timerHandler = new Handler();
    /**
     * Whole seconds since recording started. timerRunnable writes it and ACTION_MOVE reads it to
     * choose the hint text.
     */
    private int elapsedSeconds = 0;
    /**
     * Recorded length in seconds. -1011 marks an empty file and 0 a cancelled gesture; both fail
     * the greater-than-zero check in onVoiceReleased.
     */
    private int voiceDuration;
    private Bundle intentExtras;
    /**
     * Created in initViews as a screen-dim lock and held from the press to the release, so the
     * screen stays on, dimmed, while recording.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Counts the server history responses handled. The first page is stored with
     * insertMessage2Table, later pages with insertMsgOnly.
     */
    private int pageCount = 0;

    SensorManager sensorManager = null;
    Sensor proximitySensor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Request code 100 is the one onRequestPermissionsResult checks.
        requestRecordPermission();
        dbHelper = DBHelper.getInstance(getApplicationContext());
        intentExtras = getIntent().getExtras();
        studentUid = Utils.getPersonal(this).getDetails().getStudent_uid();
    }

    private void requestRecordPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        }
    }

    @AfterViews
    void initViews() {
        setupUI(rootLayout);
        // Must run before the title is set and the history is loaded, because both read teacher
        // and teacherId.
        loadTeacher();
        setupListeners();
        setTitleText(teacher.getName());
        // Loads the first local page (index 0); this call also creates the adapter through
        // refreshMessageList.
        loadHistory();
        PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AlvaRel2C");
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Set after setupUI(rootLayout), so it replaces the keyboard-hiding listener that setupUI
        // gave this button.
        voiceButton.setOnTouchListener(new VoiceTouchListener());
    }

    private void loadTeacher() {
        // The launching intent must carry a teacher_id extra; initViews then calls
        // teacher.getName() without a null check.
        teacherId = intentExtras.getString("teacher_id");
        teacher = dbHelper.getTeacherById(teacherId);
    }

    private void setupListeners() {
        inputEdit.addTextChangedListener(inputWatcher);
        // Only pull-to-refresh is used. Load-more at the bottom stays off, and the server callback
        // turns it off again in onAfter.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Pulls page back through the local database; the first empty page turns local
                // paging off, and from then on each pull asks the server for older messages.
                if (hasMoreHistory) {
                    historyIndex++;
                    loadOlderMessages();
                    if (hasMoreHistory) {
                        return;
                    }
                }
                // Reached once local paging has ended, including on the very pull that found the
                // empty page, so that pull goes straight on to the server.
                if ("-1".equals(historyOffset)) {
                    ToastUtils.show(chatListView, "无历史消息");
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefreshing();
                        }
                    }, 500L);
                    return;
                }
                // The first server request sends the initial offset "0"; each response then
                // replaces historyOffset.
                fetchHistoryFromServer();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
            }
        });
    }

    @Override
    protected void onMessageReceived(String msg) {
        try {
            // A frame that is not valid JSON is printed by the outer catch and dropped.
            org.json.JSONObject sendMsg = new org.json.JSONObject(msg);
            String cmd = sendMsg.optString("cmd");
            // 处理发送过来的消息
            if ("fromMsg".equals(cmd)) {
                // sendtype 1 marks a message from the sender in sendid to this student. Any other
                // value is stored as this student's own message to tid.
                int sendType = sendMsg.optInt("sendtype");
                String sendid = sendMsg.optString("sendid");
                String msgid = sendMsg.optString("msgid");
                String type = sendMsg.optString("type");
                String tid = sendMsg.optString("tid");
                Message message = new Message();
                message.setMsgid(sendMsg.optString("msgid"));
                message.setContent(sendMsg.optString("data"));
                message.setType(type);
                message.setStatus(1);
                message.setIsResend(false);
                message.setIsGroup(1);
                message.setSendType(sendType);
                message.setIsPlay(false);
                message.setPType(sendMsg.optInt("ptype"));
                message.setVoice_length(sendMsg.optInt("voice_length"));
                message.setProgress(100);
                if (sendType == 1) {
                    message.setFromMe(false);
                    message.setSendid(sendid);
                    message.setRecid(String.valueOf(studentUid));
                } else {
                    message.setFromMe(true);
                    message.setSendid(String.valueOf(studentUid));
                    message.setRecid(tid);
                }
                // "3" is the voice type in the send paths. Voice messages are stored unread; every
                // other type is stored read.
                if (type.equals("3")) {
                    message.setIsRead(0);
                } else {
                    message.setIsRead(1);
                }
                message.setDate(String.valueOf(System.currentTimeMillis()));
                // Only frames for this conversation join the visible list. The database insert
                // below still runs for every frame with a new msgid, and the list is refreshed
                // either way.
                if (sendType == 1) {
                    if (sendid.equals(teacherId)) {
                        messages.add(message);
                        if (dbHelper.isHaveSendId(sendid)) {
                            dbHelper.insertUnread2Table(new Unread(sendid, msgid, 0));
                        }
                    }
                } else {
                    if (tid.equals(teacherId)) {
                        messages.add(message);
                        if (dbHelper.isHaveSendId(tid)) {
                            dbHelper.insertUnread2Table(new Unread(tid, msgid, 0));
                        }
                    }
                }
                if (!dbHelper.isHaveMsgId(msgid)) {
                    dbHelper.insertMessage2Table(message);
                }
                refreshMessageList(messages.size());
            } else if ("sendStatus".equals(cmd)) {// 处理发送后服务器返回的结果
                try {
                    String msgid = sendMsg.optString("msgid");
                    int status = sendMsg.optInt("status");
                    // Only status 1 is handled. The first list message with that msgid moves from
                    // pending (0) to 1, loses its resend flag, and the change is stored. A frame
                    // for an id not in the list, or with any other status, changes nothing.
                    if (status == 1) {
                        for (Message message : messages) {
                            if (msgid.equals(message.getMsgid())) {
                                if (message.getStatus() == 0) {
                                    message.setStatus(1);
                                }
                                if (message.getIsResend()) {
                                    message.setIsResend(false);
                                }
                                dbHelper.updateMsgStatusOrResend(message);
                                message.setProgress(100);
                                if (chatAdapter != null) {
                                    chatAdapter.notifyDataSetChanged();
                                }
                                // Stores the message if no earlier insert has put its msgid in the
                                // database.
                                if (!dbHelper.isHaveMsgId(msgid)) {
                                    dbHelper.insertMessage2Table(message);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadHistory() {
        // Unlike loadOlderMessages, an empty page is still merged and refreshed here, so the
        // adapter is created even when there is no history.
        List<Message> historyMessage = dbHelper.getHistoryMessage(teacherId, historyIndex);
        if (historyMessage.size() == 0) {
            hasMoreHistory = false;
        }
        messages.addAll(0, historyMessage);
        removeDuplicateMessages();
        // Selecting position messages.size() aims at the end of the list, where the newest
        // messages sit.
        refreshMessageList(messages.size());
    }

    private void loadOlderMessages() {
        List<Message> historyMessage = dbHelper.getHistoryMessage(teacherId, historyIndex);
        // Returns without a refresh, so the pull spinner keeps running. onRefresh then either asks
        // the server, whose callback finishes it, or finishes it itself when the offset is "-1".
        if (historyMessage.size() == 0) {
            hasMoreHistory = false;
            return;
        }
        messages.addAll(0, historyMessage);
        removeDuplicateMessages();
        // The selected position is the new size minus the page length. With 20 messages shown and
        // 10 older ones loaded, position 20 is selected, assuming no duplicates were removed.
        refreshMessageList(messages.size() - historyMessage.size());
    }

    private void fetchHistoryFromServer() {
        // Asks for the messages between the teacher (sendid) and this student (recid), starting at
        // historyOffset, with the school code and token taken from the stored profile.
        HttpRequest.post(this, "/mockjsdata/", "message/gethistory.json")
                .with(this)
                .addParams("is_group", "1")
                .addParams("offset", historyOffset)
                .addParams("recid", String.valueOf(studentUid))
                .addParams("sendid", teacherId)
                .addParams("school_code", Utils.getPersonal(this).getSchool_code())
                .addParams("token", Utils.getRelation(this).getSchool_token())
                .addParams("uid", String.valueOf(Utils.getRelation(this).getUser_id()))
                .addHeader("k12av", "1.1").build()
                .execute(new NormalCallBack<BaseModel<HistoryModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HistoryModel> history) {
                        handleHistory(history);
                    }

                    @Override
                    public void onAfter() {
                        // Stops the pull spinner once the request completes.
                        super.onAfter();
                        refreshLayout.finishRefreshing();
                        refreshLayout.setLoadMore(false);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        ToastUtils.show(chatListView, "暂无历史消息");
                    }

                    public void handleHistory(BaseModel<HistoryModel> baseModel) {
                        if (baseModel != null) {
                            // pageCount is raised before the page is stored, so the first response
                            // is handled with a count of 1.
                            pageCount++;
                            showHistoryMessages(baseModel);
                        }
                    }
                });
    }

    private void showHistoryMessages(BaseModel<HistoryModel> history) {
        // The returned offset is kept even when every message in the page is already shown.
        historyOffset = history.getData().getOffset();
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < history.getData().getList().size(); i++) {
            Message message = new Message();
            String type = String.valueOf(history.getData().getList().get(i).getType());
            message.setMsgid(history.getData().getList().get(i).getMsgid());
            message.setContent(history.getData().getList().get(i).getData());
            message.setDate(history.getData().getList().get(i).getCreated());
            // An empty voice_length becomes 0; a non-numeric one makes parseInt throw.
            if (!TextUtils.isEmpty(history.getData().getList().get(i).getVoice_length())) {
                message.setVoice_length(Integer.parseInt(history.getData().getList().get(i).getVoice_length()));
            } else {
                message.setVoice_length(0);
            }
            message.setPType(history.getData().getList().get(i).getPtype());
            message.setStatus(1);
            message.setIsGroup(1);
            message.setIsResend(false);
            message.setIsPlay(false);
            message.setProgress(100);
            message.setType(type);
            // ptype 0 marks a message from the teacher. Any other value is the student's own,
            // mirroring the sendtype split in onMessageReceived.
            if (history.getData().getList().get(i).getPtype() == 0) {
                message.setFromMe(false);
                message.setSendType(1);
                message.setRecid(String.valueOf(studentUid));
                message.setSendid(teacherId);
            } else {
                message.setFromMe(true);
                message.setSendType(2);
                message.setRecid(teacherId);
                message.setSendid(String.valueOf(studentUid));
            }
            if ("3".equals(type)) {
                message.setIsRead(0);
            } else {
                message.setIsRead(1);
            }
            messages.add(message);
        }
        // The server pages from its newest message, so a page can hold messages already shown.
        messages.removeAll(this.messages);
        if (!messages.isEmpty()) {
            // New messages go in at the front, then the whole list is sorted by date. sortByDate
            // sorts in place and returns the same list, so the adapter keeps the object it holds.
            this.messages.addAll(0, messages);
            this.messages = sortByDate(this.messages);
            // Walks the whole merged list, not just the new page, and stores every message whose
            // msgid the database lacks.
            for (int j = 0; j < this.messages.size(); j++) {
                if (!dbHelper.isHaveMsgId(this.messages.get(j).getMsgid())) {
                    if (pageCount > 1) {
                        dbHelper.insertMsgOnly(this.messages.get(j));
                    } else {
                        dbHelper.insertMessage2Table(this.messages.get(j));
                    }
                }
            }
            // Uses the same selection rule as loadOlderMessages: the new size minus the number of
            // messages added.
            refreshMessageList(this.messages.size() - messages.size());
            // Updates the teacher's unread count when isHaveSendId reports the teacher.
            if (dbHelper.isHaveSendId(teacherId)) {
                dbHelper.updateUnreadNum(teacherId);
            }
        }
    }

    private void sendTextMessage(String content, String msgId, boolean isResend) {
        socketClient.markSending(msgId);
        try {
            org.json.JSONObject sendMsg = new org.json.JSONObject();
            sendMsg.put("cmd", "message");
            sendMsg.put("client_id", K12Application.getInstance().getToken());
            sendMsg.put("data", content);
            sendMsg.put("type", "1");
            sendMsg.put("rectype", "1");
            sendMsg.put("recid", teacherId);
            sendMsg.put("msgid", msgId);
            sendMsg.put("is_group", "1");
            sendMsg.put("voice_length", 0);
            socketClient.send(sendMsg.toString());
            // A resend reuses the existing list entry: it goes back to pending (status 0) and the
            // loop returns at the first match. A new text is built, appended, stored and shown
            // only after socketClient.send returns without throwing.
            if (isResend) {
                for (Message message : messages) {
                    if (msgId.equals(message.getMsgid())) {
                        message.setStatus(0);
                        message.setIsResend(false);
                        dbHelper.updateMsgStatusOrResend(message);
                        chatAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                Message message = buildMessage(content, "1", msgId, 0);
                messages.add(message);
                dbHelper.insertMessage2Table(message);
                refreshMessageList(messages.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an outgoing message in the pending state: status 0 and progress 0, sent by studentUid
     * to teacherId. It is dated with the current time in milliseconds as a string, which
     * sortByDate later parses.
     */
    private Message buildMessage(String content, String type, String msgId, int voiceLength) {
        Message message = new Message();
        message.setMsgid(msgId);
        message.setFromMe(true);
        message.setIsResend(false);
        message.setSendid(String.valueOf(studentUid));
        message.setRecid(teacherId);
        message.setStatus(0);
        message.setContent(content);
        message.setType(type);
        message.setSendType(0);
        message.setIsGroup(0);
        message.setIsPlay(false);
        message.setProgress(0);
        message.setPType(Utils.getPersonal(this).getDetails().getIdentity());
        message.setIsRead(1);
        message.setVoice_length(voiceLength);
        message.setDate(String.valueOf(System.currentTimeMillis()));
        return message;
    }

    /**
     * Unlike sendTextMessage, this never adds a list entry. Image and voice messages were already
     * added and stored when picked or recorded, so a first send only transmits the uploaded URL
     * under the same msgid.
     */
    private void sendMessage(String content, String msgId, String type, int voiceLength, boolean isResend) {
        try {
            org.json.JSONObject sendMsg = new org.json.JSONObject();
            sendMsg.put("cmd", "message");
            sendMsg.put("client_id", K12Application.getInstance().getToken());
            sendMsg.put("data", content);
            sendMsg.put("type", type);
            sendMsg.put("rectype", "1");
            sendMsg.put("recid", teacherId);
            sendMsg.put("msgid", msgId);
            sendMsg.put("is_group", "1");
            sendMsg.put("voice_length", voiceLength);
            Logger.log("sendMsg = " + sendMsg.toString());
            socketClient.send(sendMsg.toString());
            // A resend resets the matching entry to pending with progress 0, stores that, and
            // returns at the first match.
            if (isResend) {
                for (Message message : messages) {
                    if (msgId.equals(message.getMsgid())) {
                        message.setStatus(0);
                        message.setIsResend(false);
                        message.setProgress(0);
                        dbHelper.updateMsgStatusOrResend(message);
                        chatAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter on the first call, over the shared messages list, and after that only
     * notifies it. size is the list position to select.
     */
    private void refreshMessageList(int size) {
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(messages, teacher, this);
            chatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A resend is chosen by type: "1" text, "2" image, "3" voice.
                    if (messages.get(position).getType().equals("1")) {
                        sendTextMessage(messages.get(position).getContent(), messages.get(position).getMsgid(), true);
                    } else if (messages.get(position).getType().equals("2")) {
                        // a local file that has not been uploaded yet is uploaded again
                        if (messages.get(position).getContent().startsWith("file")) {
                            // pendingImages is reduced to this one image, so startUploadImages
                            // uploads nothing else.
                            pendingImages.clear();
                            pendingImages.put(messages.get(position).getMsgid(), messages.get(position).getContent());
                            for (Message message : messages) {
                                if (messages.get(position).getMsgid().equals(message.getMsgid())) {
                                    socketClient.markSending(messages.get(position).getMsgid());
                                    message.setStatus(0);
                                    message.setIsResend(false);
                                    message.setProgress(0);
                                    dbHelper.updateMsgStatusOrResend(message);
                                    chatAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            startUploadImages();
                        } else {
                            // An image whose content is no longer a local file already has its
                            // URL, so it is sent again directly.
                            socketClient.markSending(messages.get(position).getMsgid());
                            sendMessage(messages.get(position).getContent(), messages.get(position).getMsgid(), "2", 0, true);
                        }
                    } else if (messages.get(position).getType().equals("3")) {
                        socketClient.markSending(messages.get(position).getMsgid());
                        // a local recording that has not been uploaded yet is uploaded again
                        if (messages.get(position).getContent().startsWith("/storage/")) {
                            for (Message message : messages) {
                                if (messages.get(position).getMsgid().equals(message.getMsgid())) {
                                    message.setStatus(0);
                                    message.setIsResend(false);
                                    message.setProgress(0);
                                    dbHelper.updateMsgStatusOrResend(message);
                                    chatAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // Requests a new upload token, then uploads the file from the path
                            // stored for this id.
                            requestUploadToken(messages.get(position).getMsgid(), messages.get(position).getVoice_length());
                        } else {
                            socketClient.markSending(messages.get(position).getMsgid());
                            sendMessage(messages.get(position).getContent(), messages.get(position).getMsgid(), "3", messages.get(position).getVoice_length(), true);
                        }
                    }
                }
            });
            chatListView.setAdapter(chatAdapter);
        } else {
            chatAdapter.notifyDataSetChanged();
        }
        chatListView.setSelection(size);
        // finishRefresh runs 500 ms later, after the list has been updated.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
            }
        }, 500L);
    }

    /**
     * Keeps the first occurrence of each message, in order, and uses Message's equals and hashCode
     * to decide which entries count as the same. The list is cleared and refilled rather than
     * replaced, because the adapter holds this list object.
     */
    private void removeDuplicateMessages() {
        HashSet hashSet = new HashSet();
        List noDupes = new ArrayList();
        for (Message message : messages) {
            if (hashSet.add(message)) {
                noDupes.add(message);
            }
        }
        messages.clear();
        messages.addAll(noDupes);
    }

    @Click({R.id.imAudio, R.id.imImage, R.id.chat_send_btn, R.id.btnHideVoice})
    void onChatButtonClick(View view) {
        switch (view.getId()) {
            case R.id.imAudio: // 语音按钮
                voiceLayout.setVisibility(View.VISIBLE);
                Utils.hideKeyboard(this);
                break;
            case R.id.imImage: // 图片按钮
                // Request code 1 is matched in onActivityResult; the picker is asked for at most
                // one photo.
                PhotoPickerActivity_.builder(this)
                        .extra("MAX_COUNT", 1)
                        .extra("TOUCH", 1)
                        .startForResult(1);
                break;
            case R.id.chat_send_btn: // 发送按钮
                // The trimmed text must be non-empty and at most 340 characters long before it is
                // sent.
                inputText = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.show(chatListView, "请输入内容");
                } else if (inputText.length() > 340) {
                    ToastUtils.show(chatListView, "不能超过340字");
                } else {
                    sendTextMessage(inputText, newMessageId(), false);
                    // Clearing the field fires inputWatcher, which swaps the send button back to
                    // the image button.
                    inputEdit.setText("");
                }
                break;
            case R.id.btnHideVoice: // 隐藏录音布局按钮
                voiceLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    List<String> picFiles = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // Entries left from an earlier pick or resend are dropped, so they are not
                    // uploaded again.
                    if (pendingImages.size() != 0) {
                        pendingImages.clear();
                    }
                    // Each picked path gets its own id, pending upload entry, stored message and
                    // sending mark; one refresh and one upload pass then cover them all.
                    for (int i = 0; i < picFiles.size(); i++) {
                        Logger.log("picFiles_url" + picFiles.get(i));
                        String msgId = newMessageId();
                        pendingImages.put(msgId, picFiles.get(i));
                        Message message = buildMessage(picFiles.get(i), "2", msgId, 0);
                        messages.add(message);
                        dbHelper.insertMessage2Table(message);
                        socketClient.markSending(msgId);
                    }
                    refreshMessageList(messages.size());
                    startUploadImages();
                }
                break;
            default:
                break;
        }
    }

    private void startUploadImages() {
        // The upload pass runs on a new thread, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadImages();
            }
        }).start();
    }

    private void uploadImages() {
        for (final Map.Entry<String, String> entry : pendingImages.entrySet()) {
            try {
                // Entries that already hold an http URL are skipped. Entries are not removed after
                // upload; the map is only cleared on the next pick or resend.
                if (!entry.getValue().toString().startsWith("http")) {
                    String url = stripFilePrefix(entry.getValue().toString());
                    Utils.compressAndUpload(this, url, new Utils.StringCallback() {
                        @Override
                        public void onResult(String result) {
                            HttpRequest.uploader(SocketContactActivity.this, Utils.getUploadUrl(SocketContactActivity.this)).file(result)
                                    .upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<UploadFileModel> uploadFileModelBaseModel) {
                                            handleUpload(uploadFileModelBaseModel);
                                        }

                                        @Override
                                        public void onFail(ws_ret error) {
                                        }

                                        public void handleUpload(BaseModel<UploadFileModel> baseModel) {
                                            if (baseModel != null) {
                                                // The returned URL replaces the stored local path
                                                // and is then sent over the socket under the same
                                                // msgid, so a later sendStatus frame finds this
                                                // message.
                                                uploadedImages.put(entry.getKey().toString(), baseModel.getData().getUrl());
                                                dbHelper.updateImgOrAudioUrl(entry.getKey().toString(), baseModel.getData().getUrl());
                                                sendMessage(baseModel.getData().getUrl(), entry.getKey().toString(), "2", 0, false);
                                            }
                                        }
                                    });
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadVoiceToServer(final String token, String url, final String msgId, final int voiceLength) {
        // Uploads the file named by the content stored for msgId, which at this point is still the
        // local recording path.
        HttpRequest.uploader(this, Utils.getUploadUrl(this)).file(dbHelper.getMessage(msgId).getContent()).upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
            @Override
            public void onSuccess(BaseModel<UploadFileModel> uploadFileModelBaseModel) {
                handleUpload(uploadFileModelBaseModel);
            }

            @Override
            public void onFail(ws_ret error) {
            }

            public void handleUpload(BaseModel<UploadFileModel> baseModel) {
                if (baseModel != null) {
                    uploadedAudios.put(msgId, baseModel.getData().getUrl());
                    dbHelper.updateImgOrAudioUrl(msgId, baseModel.getData().getUrl());
                    // Passes voiceLength on, so the frame carries the capped length set when the
                    // message was built.
                    sendMessage(baseModel.getData().getUrl(), msgId, "3", voiceLength, false);
                }
            }
        });
    }

    private void requestUploadToken(final String msgId, final int voiceLength) {
        // A new file path of kind "2" is sent as the key of the token request.
        final String url = Utils.generateFilePath(this, "2");
        HttpRequest.get(this, "/mockjsdata/", "school_public/qiniu_uptoken")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("type", "audio")
                .addParams("key", url).build()
                .execute(new NormalCallBack<BaseModel<QiNiuToken>>() {
                    @Override
                    public void onSuccess(BaseModel<QiNiuToken> qiNiuTokenBaseModel) {
                        handleToken(qiNiuTokenBaseModel);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // On failure the server's message is shown, and the voice message stays
                        // pending.
                        ToastUtils.show(chatListView, error.getMsg());
                    }

                    public void handleToken(BaseModel<QiNiuToken> baseModel) {
                        Logger.log("voice_token received");
                        uploadVoiceToServer(baseModel.getData().getUptoken(), url, msgId, voiceLength);
                    }
                });
    }

    public String newVoiceFilePath() {
        return AppConfig.getInstance().getVoiceDir() + "/" + buildVoiceFileName("k12_2c");
    }

    public String buildVoiceFileName(String name) {
        Time now = new Time();
        now.setToNow();
        // Keeps the first 15 characters of the Time's string form and adds the .mp3 extension.
        return name + now.toString().substring(0, 15) + ".mp3";
    }

    /**
     * Ends a press on the voice button. A release inside the button finishes the recording and
     * turns it into a pending voice message that is then uploaded. A release outside cancels the
     * recording. Both paths stop the timer and release the wake lock first.
     */
    private boolean onVoiceReleased(View view, float touchX, float touchY) {
        view.setPressed(false);
        timerHandler.removeCallbacks(timerRunnable);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (isTouchInsideVoiceButton(touchX, touchY)) {
            try {
                recorder.stop();
                // The duration is computed unless the file exists as an empty regular file.
                // Releasing 2500 ms after the press gives 2; releasing after 800 ms gives 0, which
                // fails the check below.
                if (voiceFile == null || !voiceFile.exists() || !voiceFile.isFile() || voiceFile.length() != 0) {
                    long voiceDurationL = System.currentTimeMillis() - recordStartTime;
                    voiceDuration = ((int) voiceDurationL) / 1000;
                } else {
                    // an empty recording file is dropped and marked with a negative duration
                    voiceFile.delete();
                    voiceDuration = -1011;
                }
                if (voiceDuration > 0) {
                    setRecordingUi(false);
                    String msgId = newMessageId();
                    // Lengths over 60 s are capped at 60, both in the message and in the token
                    // request, so a 75 s press records a length of 60.
                    Message message = buildMessage(recordPath, "3", msgId, voiceDuration > 60 ? 60 : voiceDuration);
                    messages.add(message);
                    dbHelper.insertMessage2Table(message);
                    refreshMessageList(messages.size());
                    socketClient.markSending(msgId);
                    requestUploadToken(msgId, voiceDuration > 60 ? 60 : voiceDuration);
                } else {
                    // Short or empty recordings leave the panel open and show a retry hint; no
                    // message is built.
                    voiceMsgText.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A release outside the button stops and drops the recorder and deletes its file.
            voiceMsgText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            if (recorder != null) {
                recorder.stop();
                recorder = null;
                if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                    voiceFile.delete();
                }
            }
        }
        return true;
    }

    /**
     * Passing false hides the whole voice panel, not just the two texts.
     */
    private void setRecordingUi(boolean isVisible) {
        if (isVisible) {
            voiceMsgText.setVisibility(View.VISIBLE);
            voiceMsgText.setText("正在录音");
            voiceTimeText.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceMsgText.setVisibility(View.INVISIBLE);
            voiceTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The coordinates are relative to the touched view. Points on an edge count as outside, so an
     * x of 0 or exactly the width is outside.
     */
    private boolean isTouchInsideVoiceButton(float touchX, float touchY) {
        return touchX > 0 && touchX < voiceButton.getWidth() && touchY > 0 && touchY < voiceButton.getHeight();
    }

    /**
     * Joins the school code, the user id and teacherId, then appends the current time in
     * milliseconds.
     */
    private String newMessageId() {
        return String.valueOf(Utils.getRelation(this).getSchool_code()
                + Utils.getPersonal(this).getUser_id() + teacherId)
                + System.currentTimeMillis();
    }

    // drops the "file://" prefix of the picked image's uri
    private String stripFilePrefix(String uri) {
        // The uri must hold at least 7 characters, or substring throws; uploadImages catches that
        // per entry.
        return uri.substring(7, uri.length());
    }

    /**
     * Walks the view tree depth first. Every view that is not a TextView (EditText is one) gets a
     * listener that hides the keyboard; returning false lets the touch continue to the view's own
     * handling.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText || view instanceof TextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboard(SocketContactActivity.this);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Only the first result is checked, and it belongs to RECORD_AUDIO because that
            // request asks for one permission. A denial shows a long toast.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showLong(inputEdit, "权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * temp holds the text from the latest onTextChanged. Empty text shows the image button and
     * greys out the send button; any text shows the send button in the active colour and makes it
     * clickable.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        private CharSequence temp;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (temp.toString().length() == 0) {
                sendButton.setVisibility(View.GONE);
                imageButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(Color.parseColor("#CCCCCC"));
                sendButton.setClickable(false);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
                sendButton.setTextColor(Color.parseColor("#D63E3E"));
                sendButton.setClickable(true);
            }
        }
    };

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            Date date = new Date();
            long curtime = date.getTime();
            // The (int) cast applies to the millisecond difference before dividing. For example,
            // 12700 ms gives 12, and the counter shows 48 followed by a double quote.
            elapsedSeconds = (int) (curtime - recordStartTime) / 1000;
            voiceTimeText.setText(60 - elapsedSeconds + "\"");
            // Past 60 seconds every 500 ms tick sets the finished text and calls recorder.stop()
            // again, until the timer is removed on release.
            if (elapsedSeconds > 60) {
                voiceMsgText.setText("录音完成");
                voiceTimeText.setVisibility(View.INVISIBLE);
                SocketContactActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recorder.stop();
                    }
                });
            }
            // The runnable reschedules itself until a release, a cancel or the screen going removes
            // it from timerHandler.
            timerHandler.postDelayed(timerRunnable, 500L);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen goes is stopped with its timer and wake lock.
        timerHandler.removeCallbacks(timerRunnable);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (recorder != null) {
            recorder.stop();
        }
        AudioManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the screen leaves the foreground.
        if (AudioManager.getInstance().isPlaying()) {
            AudioManager.getInstance().stop();
        }
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        }
    };

    @Override
    public void onBackPressed() {
        // While the voice panel is open, the back button only hides it.
        if (voiceLayout.getVisibility() == View.VISIBLE) {
            voiceLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sorts ascending by date, oldest first: the comparison returns 1 when the first message is
     * later. Dates must be numeric strings, or Long.parseLong throws. The sort is in place and the
     * same list is returned.
     */
    private static List<Message> sortByDate(List<Message> messages) {
        Collections.sort(messages, new Comparator() {
            public int compare(Object message2, Object message1) {
                return compareMessages((Message) message2, (Message) message1);
            }

            public int compareMessages(Message message2, Message message1) {
                Long time2 = Long.parseLong(message2.getDate());
                Long time1 = Long.parseLong(message1.getDate());
                return time2 > time1 ? 1 : time2.equals(time1) ? 0 : -1;
            }
        });
        return messages;
    }

    /**
     * Handles press-and-hold recording. Down starts the recorder and the countdown. Move updates
     * the hint according to whether the finger is still over the button. Up hands off to
     * onVoiceReleased, and cancel discards the recording.
     */
    private class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean handled = true;
            float touchX = motionEvent.getX();
            float touchY = motionEvent.getY();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setRecordingUi(true);
                    try {
                        view.setPressed(true);
                        // The wake lock is taken before the recorder starts. It is released on
                        // every exit path: release, cancel, a failed start and onDestroy.
                        wakeLock.acquire();
                        recordPath = newVoiceFilePath();
                        voiceFile = new File(recordPath);
                        recordStartTime = System.currentTimeMillis();
                        recorder = new MP3Recorder(voiceFile);
                        // An exception from recorder.start() is only logged; the timer and
                        // recorder.isRecording() still run.
                        try {
                            recorder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        timerHandler.post(timerRunnable);
                        recorder.isRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                        timerHandler.removeCallbacks(timerRunnable);
                        view.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (isTouchInsideVoiceButton(touchX, touchY)) {
                            voiceMsgText.setText("正在录音");
                        } else {
                            voiceMsgText.setText("松开取消录音");
                        }
                        handled = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    handled = onVoiceReleased(view, touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTouchInsideVoiceButton(touchX, touchY)) {
                        // Past 60 s the finished text stays, even while the finger is over the
                        // button.
                        if (elapsedSeconds > 60) {
                            voiceMsgText.setText("录音完成");
                        } else {
                            voiceMsgText.setText("正在录音");
                        }
                    } else {
                        voiceMsgText.setText("松开取消录音");
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture stops the timer, releases the wake lock, stops the
                    // recorder, deletes its file and resets the duration without building a
                    // message.
                    timerHandler.removeCallbacks(timerRunnable);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    if (recorder != null) {
                        recorder.stop();
                        if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                            voiceFile.delete();
                        }
                    }
                    voiceDuration = 0;
                    handled = false;
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    /**
     * Runs on the main thread. Code 10013 carries an updated Message under "msg", which replaces
     * the list entry with the same msgid so the adapter shows the new object; other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(MessageEvent event) {
        switch (event.getCode()) {
            case 10013:
                Message msg = event.getBundle() == null ? null : (Message) event.getBundle().getSerializable("msg");
                if (msg != null) {
                    int pos = 0;
                    for (Message message : messages) {
                        if (message.getMsgid().equals(msg.getMsgid())) {
                            // set does not change the list's size, so replacing an entry inside
                            // the for-each does not cause ConcurrentModificationException; the
                            // loop breaks right after.
                            messages.set(pos, msg);
                            chatAdapter.notifyDataSetChanged();
                            break;
                        }
                        pos++;
                    }
                }
                break;
        }
    }
}
