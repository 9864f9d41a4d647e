package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * student_leave/*: one store of leave requests (Store.leaves), which the feed's function-19 items
 * and student_leave/list both read. Times are unix seconds; status 0 待确认, 1 已确认.
 */
class LeaveApi {
    static final int PAGE = 5;

    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("student_leave/my_telephone", LeaveApi::myTelephone);
        routes.put("student_leave/add", LeaveApi::add);
        routes.put("student_leave/edit", LeaveApi::edit);
        routes.put("student_leave/del", LeaveApi::del);
        routes.put("student_leave/list", LeaveApi::list);
    }

    /** QingjiaModel (the feed's detail for function 19). */
    static JsonObject detail(JsonObject l) {
        JsonObject d = new JsonObject();
        d.addProperty("begin_time", l.get("begin_time").getAsLong());
        d.addProperty("end_time", l.get("end_time").getAsLong());
        d.addProperty("status", l.get("status").getAsInt());
        d.addProperty("remark", l.get("remark").getAsString());
        return d;
    }

    static JsonObject myTelephone(Req r) {
        Session s = r.school();
        JsonObject data = new JsonObject();
        data.addProperty("mobile", s.parent.get("mobile").getAsString());
        return data;
    }

    /** Times may come in seconds or milliseconds (13 digits). */
    private static long seconds(Req r, String name, String missing) {
        long t = r.l(name, 0);
        if (t <= 0) throw new ApiError(missing);
        return String.valueOf(t).length() > 10 ? t / 1000 : t;
    }

    private static void fill(Req r, JsonObject l) {
        long begin = seconds(r, "begin_time", "请选择开始时间");
        long end = seconds(r, "end_time", "请选择结束时间");
        if (end <= begin) throw new ApiError("结束时间必须晚于开始时间");
        String remark = r.need("remark", "请填写请假事由");
        String mobile = r.need("mobile", "请填写联系电话");
        l.addProperty("begin_time", begin);
        l.addProperty("end_time", end);
        l.addProperty("remark", remark);
        l.addProperty("mobile", mobile);
    }

    static JsonObject add(Req r) {
        Session s = r.school();
        JsonObject l = new JsonObject();
        fill(r, l);
        JsonObject head = r.store().headTeacher(s.classId());
        l.addProperty("student_leave_id", r.store().nextId());
        l.addProperty("student_uid", s.studentUid());
        l.addProperty("teacher_id", head == null ? "" : head.get("user_id").getAsString());
        l.addProperty("status", 0);
        l.addProperty("create", Store.now());
        r.store().leaves.add(l);
        JsonObject data = new JsonObject();
        data.addProperty("student_leave_id", l.get("student_leave_id").getAsInt());
        return data;
    }

    private static JsonObject own(Req r, Session s) {
        JsonObject l = Store.find(r.store().leaves, "student_leave_id", r.need("student_leave_id", "请假记录不存在"));
        if (l == null || l.get("student_uid").getAsInt() != s.studentUid()) throw new ApiError("请假记录不存在");
        return l;
    }

    static JsonObject edit(Req r) {
        Session s = r.school();
        JsonObject l = own(r, s);
        if (l.get("status").getAsInt() != 0) throw new ApiError("老师已确认，不能修改");
        fill(r, l);
        JsonObject data = new JsonObject();
        data.addProperty("student_leave_id", l.get("student_leave_id").getAsInt());
        return data;
    }

    /** Ends the leave at cancel_time; a cancel time at or before the start withdraws it entirely. */
    static JsonObject del(Req r) {
        Session s = r.school();
        JsonObject l = own(r, s);
        long cancel = seconds(r, "cancel_time", "请选择销假时间");
        if (cancel > l.get("end_time").getAsLong()) throw new ApiError("销假时间不能晚于原结束时间");
        JsonObject data = new JsonObject();
        data.addProperty("student_leave_id", l.get("student_leave_id").getAsInt());
        if (cancel <= l.get("begin_time").getAsLong()) {
            for (int i = 0; i < r.store().leaves.size(); i++)
                if (r.store().leaves.get(i) == l) r.store().leaves.remove(i);
            data.addProperty("removed", 1);
        } else {
            l.addProperty("end_time", cancel);
            l.addProperty("cancel_time", cancel);
            data.addProperty("removed", 0);
        }
        return data;
    }

    /** QingjiaListModel: {list:[ListEntity], last_id} newest first, paged like the feed. */
    static JsonObject list(Req r) {
        Session s = r.school();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : r.store().leaves) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("student_uid").getAsInt() == s.studentUid()) all.add(l);
        }
        all.sort((a, b) -> {
            int c = Long.compare(b.get("create").getAsLong(), a.get("create").getAsLong());
            return c != 0 ? c : Integer.compare(b.get("student_leave_id").getAsInt(), a.get("student_leave_id").getAsInt());
        });
        int lastId = r.i("last_id", 0);
        int from = 0;
        if (lastId > 0) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) if (all.get(i).get("student_leave_id").getAsInt() == lastId) from = i + 1;
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            JsonObject l = all.get(i);
            JsonObject t = r.store().teacher(l.get("teacher_id").getAsString());
            JsonObject o = detail(l);
            o.addProperty("student_leave_id", l.get("student_leave_id").getAsInt());
            o.addProperty("mobile", l.get("mobile").getAsString());
            o.addProperty("create", l.get("create").getAsLong());
            o.addProperty("cancel_time", l.has("cancel_time") ? l.get("cancel_time").getAsLong() : 0);
            o.addProperty("teacher_name", t == null ? "" : t.get("name").getAsString());
            o.addProperty("avatar", t == null ? "" : t.get("avatar").getAsString());
            o.addProperty("sex", t == null ? 1 : t.get("sex").getAsInt());
            o.addProperty("student_name", s.student.get("name").getAsString());
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("last_id", from + PAGE < all.size() ? all.get(from + PAGE - 1).get("student_leave_id").getAsInt() : -1);
        return data;
    }
}
