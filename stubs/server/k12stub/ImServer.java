package k12stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The IM WebSocket server. Frames are JSON objects with a "cmd":
 * server → app: init {client_id, bound}, bind {status, msg, client_id}, sendStatus {msgid, status, msg},
 * fromMsg {sendtype, sendid, tid, sid, msgid, type, data, ptype, voice_length, created}, pong.
 * app → server: bind {token} (or ws://…/?token=<school_token>), message {client_id, data, type,
 * rectype, recid, msgid, is_group, voice_length}, ping.
 * Teachers are not connected: the parent's messages are stored for them and answered with sendStatus.
 */
class ImServer extends WebSocketServer {
    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, Session> bound = new HashMap<>();
    private final Map<WebSocket, String> clientIds = new HashMap<>();

    ImServer(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
    }

    void awaitStart() throws IOException {
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("IM server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
        System.err.println("[im] " + ex);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (store) {
            String clientId = Store.token(20);
            clientIds.put(conn, clientId);
            Map<String, String> q = new HashMap<>();
            String res = handshake.getResourceDescriptor();
            try {
                if (res.contains("?")) SchoolServer.parseQuery(res.substring(res.indexOf('?') + 1), q);
            } catch (IOException ignored) {
            }
            Session s = q.containsKey("token") ? store.schoolSessions.get(q.get("token")) : null;
            if (s != null) bound.put(conn, s);
            JsonObject init = new JsonObject();
            init.addProperty("cmd", "init");
            init.addProperty("client_id", clientId);
            init.addProperty("bound", s != null ? 1 : 0);
            conn.send(init.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            bound.remove(conn);
            clientIds.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (store) {
            JsonObject in;
            try {
                in = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String cmd = str(in, "cmd");
            JsonObject out = new JsonObject();
            if ("ping".equals(cmd)) {
                out.addProperty("cmd", "pong");
            } else if ("bind".equals(cmd)) {
                Session s = store.schoolSessions.get(str(in, "token"));
                if (s != null) bound.put(conn, s);
                out.addProperty("cmd", "bind");
                out.addProperty("status", s != null ? 1 : 0);
                out.addProperty("msg", s != null ? "ok" : ApiError.EXPIRED);
                out.addProperty("client_id", clientIds.get(conn));
            } else if ("message".equals(cmd)) {
                out.addProperty("cmd", "sendStatus");
                out.addProperty("msgid", str(in, "msgid"));
                Session s = bound.get(conn);
                String teacherId = str(in, "recid");
                JsonObject teacher = store.teacher(teacherId);
                if (s == null) {
                    out.addProperty("status", 0);
                    out.addProperty("msg", ApiError.EXPIRED);
                } else if (teacher == null || !Store.has(teacher.getAsJsonArray("classes"), s.classId())) {
                    out.addProperty("status", 0);
                    out.addProperty("msg", "该老师不存在");
                } else if (str(in, "data").isEmpty() || str(in, "msgid").isEmpty()) {
                    out.addProperty("status", 0);
                    out.addProperty("msg", "消息内容为空");
                } else {
                    if (!MessageApi.hasMsgid(store, str(in, "msgid"))) {
                        int voice = in.has("voice_length") ? parseInt(str(in, "voice_length")) : 0;
                        JsonObject m = MessageApi.newMessage(str(in, "msgid"), teacherId, s.studentUid(), false,
                                str(in, "type").isEmpty() ? "1" : str(in, "type"), str(in, "data"), voice);
                        m.addProperty("delivered", true);
                        store.messages.add(m);
                    }
                    out.addProperty("status", 1);
                    out.addProperty("msg", "ok");
                }
            } else {
                return;
            }
            conn.send(out.toString());
        }
    }

    /** Sends a teacher's message to every connection of the child; false when none is connected. */
    boolean deliver(JsonObject m) {
        boolean sent = false;
        for (Map.Entry<WebSocket, Session> e : bound.entrySet()) {
            if (e.getValue().studentUid() != m.get("student_uid").getAsInt() || !e.getKey().isOpen()) continue;
            e.getKey().send(MessageApi.fromMsg(m).toString());
            sent = true;
        }
        return sent;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
