/*
 * Keeps one WebSocket open for private messaging through a static SocketClient that every service
 * instance and outside callers share. The service lifecycle only calls connect and close. The
 * listener callbacks track which socket is current and ignore events from any other, so a replaced
 * connection cannot disturb state. Outgoing messages are tracked by msgid with main-thread
 * timeouts. A successful sendStatus clears the entry, while a failed status, a send on a dead
 * socket, or the timeout marks the stored message for resend. Losing the current socket clears the
 * app token and schedules a reconnect unless the user closed it.
 */
package cn.alvarel.alvarel2cv3.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.alvarel.alvarel2cv3.AppActivityStack;
import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Message;
import cn.alvarel.alvarel2cv3.push.utils.MainHandlerHolder;
import cn.alvarel.alvarel2cv3.utils.Utils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 私信的 WebSocket 长连接: 连接 Utils.getWsUrl, 收到 init 后保存 client_id 并用学校 token 绑定,
 * 每一帧都以广播 WEBSOCKET_ACTION (extra "message") 发出; 断开后自动重连.
 */
public class WebSocketService extends Service {

    /**
     * Each received frame is broadcast under this action with setPackage, so only this app's
     * receivers get it.
     */
    public static final String WEBSOCKET_ACTION = "WEBSOCKET_ACTION";
    /** 发送后等待 sendStatus 的时间, 超时即为发送失败 */
    private static final long SEND_TIMEOUT = 30000L;
    /**
     * Wait before reconnecting after a lost socket. A failed send reconnects with no delay
     * instead.
     */
    private static final long RECONNECT_DELAY = 3000L;

    /**
     * Static, so the connection state outlives any one service instance and
     * send/markSending/closeSocket work without binding.
     */
    public static final SocketClient socketClient = new SocketClient();

    private final LocalBinder binder = new LocalBinder();

    /**
     * Hands in-process binders the running service instance.
     */
    public class LocalBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both onCreate and onStartCommand call connect. The second call is harmless, because
        // connect does nothing while a socket exists. It also clears closedByUser, so a service
        // restart resumes reconnecting.
        socketClient.connect(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        socketClient.connect(this);
        // START_STICKY makes the system recreate the service after a kill. connect ignores the
        // intent, so a null redelivered intent is fine.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true makes any queued or later reconnect skip, so the socket stays down after
        // the service ends.
        closeSocket(true);
    }

    /**
     * 关闭连接; byUser 为 true 时不再自动重连, 直到服务再次启动
     */
    public static void closeSocket(boolean byUser) {
        socketClient.close(byUser);
    }

    public static class SocketClient extends WebSocketListener {
        /**
         * OkHttp pings every 30 seconds. A missing pong fails the socket, which reaches onFailure
         * and then lost, so a dead link is detected and replaced.
         */
        private final OkHttpClient client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        /**
         * Maps msgid to its pending timeout Runnable. An entry exists only while that message is
         * waiting for sendStatus.
         */
        private final Map<String, Runnable> sending = new HashMap<>();
        /**
         * Stores the application context rather than the service, so the static client does not
         * keep a destroyed service alive.
         */
        private Context context;
        private WebSocket socket;
        /**
         * open becomes true only in onOpen for the current socket, and send refuses to write
         * before that.
         */
        private boolean open;
        private boolean closedByUser;

        synchronized void connect(Context ctx) {
            context = ctx.getApplicationContext();
            closedByUser = false;
            // A socket that is still connecting counts as present, so repeated connect or
            // reconnect calls never open a second one.
            if (socket == null) {
                socket = client.newWebSocket(new Request.Builder().url(Utils.getWsUrl(context)).build(), this);
            }
        }

        synchronized void close(boolean byUser) {
            closedByUser = byUser;
            if (socket != null) {
                // socket is nulled right after close(1000). The later onClosing/onClosed for that
                // socket therefore return early in lost, and neither clear the token nor
                // reconnect.
                socket.close(1000, "close");
                socket = null;
            }
            open = false;
        }

        /**
         * 发送一帧; 连接不可用时消息记为发送失败并重连
         */
        public synchronized void send(String text) {
            // Short-circuit order: no socket, not yet open, or OkHttp refusing the text (it
            // returns false when closing or its queue is full) all count as failure.
            if (socket == null || !open || !socket.send(text)) {
                final String msgid = parse(text).optString("msgid");
                // fail is posted to the main thread because that is where the sending map and its
                // timeouts are otherwise handled. It acts only on a msgid registered by
                // markSending.
                MainHandlerHolder.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fail(msgid);
                    }
                });
                // Immediate reconnect. If the current socket is still connecting, connect leaves
                // it alone.
                reconnect(0);
            }
        }

        /**
         * 消息开始发送(或上传): 在 SEND_TIMEOUT 内没有成功的 sendStatus 就记为发送失败
         */
        public void markSending(final String msgid) {
            Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    fail(msgid);
                }
            };
            // Re-marking the same msgid cancels the earlier timer, so only the newest 30-second
            // window counts; a resend restarts the clock.
            Runnable old = sending.put(msgid, timeout);
            if (old != null) {
                MainHandlerHolder.getMainHandler().removeCallbacks(old);
            }
            MainHandlerHolder.getMainHandler().postDelayed(timeout, SEND_TIMEOUT);
        }

        /** 主线程: 把仍在发送中的消息标为失败, 通知聊天界面替换该条 */
        private void fail(String msgid) {
            // Removing first makes failure happen at most once per markSending. A timeout that
            // fires after a success, or a second failure signal, finds no entry and returns.
            Runnable timeout = sending.remove(msgid);
            if (timeout == null) {
                return;
            }
            MainHandlerHolder.getMainHandler().removeCallbacks(timeout);
            DBHelper dbHelper = DBHelper.getInstance(K12Application.getInstance());
            Message message = dbHelper.getMessage(msgid);
            // Only a stored message with status 0 is flipped to resend. A missing message or one
            // with another status is left untouched and posts no event.
            if (message != null && message.getStatus() == 0) {
                message.setIsResend(true);
                dbHelper.updateMsgStatusOrResend(message);
                Bundle bundle = new Bundle();
                bundle.putSerializable("msg", message);
                EventBus.getDefault().post(new MessageEvent(10013, bundle));
            }
        }

        /**
         * closedByUser is checked when scheduling and again when the Runnable runs, so a
         * close(true) in between cancels the pending reconnect.
         */
        private synchronized void reconnect(long delay) {
            if (closedByUser) {
                return;
            }
            MainHandlerHolder.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!closedByUser && context != null) {
                        connect(context);
                    }
                }
            }, delay);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (this) {
                // If the callback comes from a socket that is no longer current, open is set false
                // rather than true.
                open = webSocket == socket;
            }
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            // OkHttp delivers frames on its own thread. Handling is posted to the main thread, and
            // the current-socket check runs there, so frames from a socket replaced in the
            // meantime are dropped.
            MainHandlerHolder.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (webSocket == socket) {
                        handleFrame(webSocket, text);
                    }
                }
            });
        }

        private void handleFrame(WebSocket webSocket, String text) {
            JSONObject frame = parse(text);
            String cmd = frame.optString("cmd");
            // 绑定了学校 token 后的 client_id 才能收发消息
            boolean bound = "init".equals(cmd) ? frame.optInt("bound") == 1
                    : "bind".equals(cmd) && frame.optInt("status") == 1;
            // bound is true for an init frame with bound 1 or a bind frame with status 1. A bind
            // frame with status 0 leaves the app token as it was. The token stored is the frame's
            // client_id, and lost resets it to null.
            if (bound) {
                K12Application.getInstance().setToken(frame.optString("client_id"));
            }
            // Every init frame is answered with a bind carrying the school token, even when it
            // already reports bound 1.
            if ("init".equals(cmd)) {
                JSONObject bind = new JSONObject();
                put(bind, "cmd", "bind");
                put(bind, "token", Utils.getRelation(context).getSchool_token());
                // Written on the socket directly rather than through send, so a refused bind is
                // not tracked or retried here.
                webSocket.send(bind.toString());
            } else if ("sendStatus".equals(cmd)) {
                // Success needs status 1 and a pending entry. Any other combination goes to fail,
                // which marks the message for resend only if an entry is still pending.
                Runnable timeout = sending.get(frame.optString("msgid"));
                if (frame.optInt("status") == 1 && timeout != null) {
                    sending.remove(frame.optString("msgid"));
                    MainHandlerHolder.getMainHandler().removeCallbacks(timeout);
                } else {
                    fail(frame.optString("msgid"));
                }
            } else if ("fromMsg".equals(cmd)) {
                // 聊天界面开着时由它保存, 否则在这里保存
                if (!AppActivityStack.getInstance().isActivityOpen(SocketContactActivity_.class.getName())) {
                    saveMessage(frame);
                }
                // Event 10004 is posted for every incoming message, whether or not it was saved
                // here.
                EventBus.getDefault().post(new MessageEvent(10004));
            }
            // Every frame, including init, bind and sendStatus, is broadcast as raw text after the
            // handling above.
            Intent intent = new Intent(WEBSOCKET_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra("message", text);
            context.sendBroadcast(intent);
        }

        private void saveMessage(JSONObject frame) {
            DBHelper dbHelper = DBHelper.getInstance(context);
            // A msgid already in the database is skipped, so a frame delivered twice is stored
            // once.
            if (dbHelper.isHaveMsgId(frame.optString("msgid"))) {
                return;
            }
            int sendType = frame.optInt("sendtype");
            String studentUid = String.valueOf(Utils.getPersonal(context).getDetails().getStudent_uid());
            Message message = new Message();
            message.setMsgid(frame.optString("msgid"));
            message.setContent(frame.optString("data"));
            message.setType(frame.optString("type"));
            message.setStatus(1);
            message.setIsResend(false);
            message.setIsGroup(1);
            message.setSendType(sendType);
            message.setIsPlay(false);
            message.setPType(frame.optInt("ptype"));
            message.setVoice_length(frame.optInt("voice_length"));
            message.setProgress(100);
            // sendtype 1 means the frame came from the other side. With sendtype 1 and sendid
            // "t9", sendid is "t9", recid is the student uid, and fromMe is false. Any other
            // sendtype stores the student as sender and the frame's tid as receiver.
            message.setFromMe(sendType != 1);
            message.setSendid(sendType == 1 ? frame.optString("sendid") : studentUid);
            message.setRecid(sendType == 1 ? studentUid : frame.optString("tid"));
            // A type "3" message is stored with isRead 0; every other type gets 1.
            message.setIsRead("3".equals(frame.optString("type")) ? 0 : 1);
            message.setDate(String.valueOf(System.currentTimeMillis()));
            dbHelper.insertMessage2Table(message);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the server's close completes the closing handshake. lost then clears state
            // and reconnects once.
            webSocket.close(1000, null);
            lost(webSocket);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            lost(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            lost(webSocket);
        }

        /**
         * Only the first of onClosing, onClosed or onFailure for the current socket gets past the
         * check, so one lost socket triggers exactly one token reset and one reconnect.
         */
        private synchronized void lost(WebSocket webSocket) {
            if (webSocket != socket) {
                return;
            }
            socket = null;
            open = false;
            K12Application.getInstance().setToken(null);
            reconnect(RECONNECT_DELAY);
        }

        /**
         * Text that is not valid JSON becomes an empty object. opt* calls then return defaults, no
         * cmd branch matches, and the frame is still broadcast.
         */
        private static JSONObject parse(String text) {
            try {
                return new JSONObject(text);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        private static void put(JSONObject o, String k, String v) {
            try {
                o.put(k, v);
            } catch (Exception ignored) {
            }
        }
    }
}
