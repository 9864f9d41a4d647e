package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IM over HTTP: message/getofflineinfo.json (teacher messages not yet delivered to the child,
 * grouped by teacher, then marked delivered), message/gethistory.json (one conversation, newest
 * 10 first, offset paging, "-1" at the end) and stub/teacher_send (a teacher writes to a child).
 * A stored message: {msgid, teacher_id, student_uid, from_teacher, type, data, voice_length, created (ms), delivered}.
 */
class MessageApi {
    static final int HISTORY_PAGE = 10;

    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("message/getofflineinfo.json", MessageApi::offline);
        routes.put("message/gethistory.json", MessageApi::history);
        routes.put("stub/teacher_send", MessageApi::teacherSend);
    }

    static JsonObject newMessage(String msgid, String teacherId, int studentUid, boolean fromTeacher, String type,
                                 String data, int voiceLength) {
        JsonObject m = new JsonObject();
        m.addProperty("msgid", msgid);
        m.addProperty("teacher_id", teacherId);
        m.addProperty("student_uid", studentUid);
        m.addProperty("from_teacher", fromTeacher);
        m.addProperty("type", type);
        m.addProperty("data", data);
        m.addProperty("voice_length", voiceLength);
        m.addProperty("created", System.currentTimeMillis());
        m.addProperty("delivered", false);
        return m;
    }

    static boolean hasMsgid(Store store, String msgid) {
        return Store.find(store.messages, "msgid", msgid) != null;
    }

    static int ptype(JsonObject m) {
        return m.get("from_teacher").getAsBoolean() ? 0 : 2;
    }

    static JsonObject fromMsg(JsonObject m) {
        boolean fromTeacher = m.get("from_teacher").getAsBoolean();
        JsonObject f = new JsonObject();
        f.addProperty("cmd", "fromMsg");
        f.addProperty("sendtype", fromTeacher ? 1 : 2);
        f.addProperty("sendid", fromTeacher ? m.get("teacher_id").getAsString() : m.get("student_uid").getAsString());
        f.addProperty("tid", m.get("teacher_id").getAsString());
        f.addProperty("sid", m.get("student_uid").getAsInt());
        f.addProperty("msgid", m.get("msgid").getAsString());
        f.addProperty("type", m.get("type").getAsString());
        f.addProperty("data", m.get("data").getAsString());
        f.addProperty("ptype", ptype(m));
        f.addProperty("voice_length", m.get("voice_length").getAsInt());
        f.addProperty("created", String.valueOf(m.get("created").getAsLong()));
        return f;
    }

    private static void checkChild(Req r, Session s) {
        if (!r.p("recid").isEmpty() && r.i("recid", -1) != s.studentUid()) throw new ApiError("参数错误");
    }

    /** OfflineModel. */
    static JsonObject offline(Req r) {
        Session s = r.school();
        checkChild(r, s);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : r.store().messages) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("student_uid").getAsInt() != s.studentUid() || !m.get("from_teacher").getAsBoolean()
                    || m.get("delivered").getAsBoolean()) continue;
            String teacherId = m.get("teacher_id").getAsString();
            JsonObject g = groups.get(teacherId);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("sendid", teacherId);
                g.addProperty("sendtype", 1);
                g.addProperty("sid", s.studentUid());
                g.addProperty("tid", teacherId);
                g.addProperty("ptype", 0);
                g.add("record", new JsonArray());
                groups.put(teacherId, g);
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("type", m.get("type").getAsString());
            rec.addProperty("msgid", m.get("msgid").getAsString());
            rec.addProperty("data", m.get("data").getAsString());
            rec.addProperty("created", String.valueOf(m.get("created").getAsLong()));
            rec.addProperty("voice_length", m.get("voice_length").getAsInt());
            g.getAsJsonArray("record").add(rec);
            m.addProperty("delivered", true);
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) list.add(g);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** HistoryModel: offset counts messages already given, newest first. */
    static JsonObject history(Req r) {
        Session s = r.school();
        checkChild(r, s);
        String teacherId = r.need("sendid", "参数错误");
        List<JsonObject> conv = new ArrayList<>();
        for (JsonElement e : r.store().messages) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("student_uid").getAsInt() == s.studentUid() && m.get("teacher_id").getAsString().equals(teacherId))
                conv.add(m);
        }
        conv.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
        int offset = Math.max(0, r.i("offset", 0));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(conv.size(), offset + HISTORY_PAGE); i++) {
            JsonObject m = conv.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("type", m.get("type").getAsString());
            o.addProperty("msgid", m.get("msgid").getAsString());
            o.addProperty("data", m.get("data").getAsString());
            o.addProperty("created", String.valueOf(m.get("created").getAsLong()));
            o.addProperty("voice_length", String.valueOf(m.get("voice_length").getAsInt()));
            o.addProperty("ptype", ptype(m));
            list.add(o);
            if (m.get("from_teacher").getAsBoolean()) m.addProperty("delivered", true);
        }
        JsonObject data = new JsonObject();
        data.addProperty("offset", offset + HISTORY_PAGE < conv.size() ? String.valueOf(offset + HISTORY_PAGE) : "-1");
        data.add("list", list);
        return data;
    }

    /**
     * stub/teacher_send: teacher_id, one of student_uid / uid (relation user id) / registration_id,
     * type (default "1"), content, voice_length. Delivers a fromMsg frame or keeps it offline.
     */
    static JsonObject teacherSend(Req r) {
        Store st = r.store();
        JsonObject teacher = st.teacher(r.need("teacher_id", "缺少teacher_id"));
        if (teacher == null) throw new ApiError("该老师不存在");
        int studentUid = r.i("student_uid", -1);
        if (studentUid < 0) {
            int uid = r.i("uid", -1);
            if (uid < 0) {
                for (Map.Entry<Integer, String> e : st.registrations.entrySet())
                    if (e.getValue().equals(r.p("registration_id"))) uid = e.getKey();
            }
            JsonObject rel = st.relationByUserId(uid);
            if (rel != null) studentUid = rel.get("student_uid").getAsInt();
        }
        JsonObject student = st.student(studentUid);
        if (student == null) throw new ApiError("找不到接收人");
        if (!Store.has(teacher.getAsJsonArray("classes"), student.get("class_id").getAsInt())) throw new ApiError("该老师不教这个学生");
        String content = r.need("content", "消息内容为空");
        JsonObject m = newMessage("t" + st.nextId() + System.currentTimeMillis(), teacher.get("user_id").getAsString(),
                studentUid, true, r.p("type").isEmpty() ? "1" : r.p("type"), content, r.i("voice_length", 0));
        st.messages.add(m);
        boolean delivered = r.server.im().deliver(m);
        m.addProperty("delivered", delivered);
        JsonObject data = new JsonObject();
        data.addProperty("msgid", m.get("msgid").getAsString());
        data.addProperty("student_uid", studentUid);
        data.addProperty("delivered", delivered ? 1 : 0);
        return data;
    }
}
