package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * pm/list_app_v3_1 (the message feed, computed from announcements, moral activities, exercises,
 * exam results and leave requests), pm/notice_detail, moral/activity_detail and the exam result
 * pages (exam/report, plain HTML) the exam rows link to.
 * Module ids: 1 家校通知 (function 1), 2 德育活动 (6/7), 3 练习 (10), 4 考试 (11/12), 5 请假 (19).
 */
class FeedApi {
    static final int PAGE = 5;
    static final String[] MODULES = {"全部", "家校通知", "德育活动", "练习", "考试", "请假"};

    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("pm/list_app_v3_1", FeedApi::list);
        routes.put("pm/notice_detail", FeedApi::noticeDetail);
        routes.put("moral/activity_detail", FeedApi::activityDetail);
        routes.put("exam/report", FeedApi::examReport);
    }

    static JsonObject list(Req r) {
        Session s = r.school();
        int module = r.i("module_id", 0);
        List<JsonObject> all = feed(r.store(), s);
        if (module > 0) all.removeIf(o -> o.get("module_id").getAsInt() != module);
        all.sort((a, b) -> {
            int c = Long.compare(b.get("create").getAsLong(), a.get("create").getAsLong());
            return c != 0 ? c : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
        });
        int lastId = r.i("last_id", 0);
        int from = 0;
        if (lastId > 0) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) if (all.get(i).get("id").getAsInt() == lastId) from = i + 1;
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) list.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("last_id", from + PAGE < all.size() ? all.get(from + PAGE - 1).get("id").getAsInt() : -1);
        return data;
    }

    static List<JsonObject> feed(Store st, Session s) {
        List<JsonObject> out = new ArrayList<>();
        int classId = s.classId();
        for (JsonElement e : st.list("announcements")) {
            JsonObject a = e.getAsJsonObject();
            if (!Store.has(a.getAsJsonArray("class_ids"), classId)) continue;
            JsonObject d = new JsonObject();
            d.addProperty("thum", a.get("thum").getAsString());
            d.addProperty("content", a.get("content").getAsString());
            d.addProperty("exist_voice", a.get("exist_voice").getAsInt());
            d.addProperty("exist_vote", a.get("exist_vote").getAsInt());
            d.addProperty("comment_num", a.get("comment_num").getAsInt());
            d.addProperty("zan_num", a.get("zan_num").getAsInt());
            out.add(item(st, 1000000 + a.get("id").getAsInt(), 1, 1, a, "noticep", a.get("id").getAsInt(), d, ""));
        }
        for (JsonElement e : st.list("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("class_id").getAsInt() != classId) continue;
            JsonObject d = new JsonObject();
            for (String k : new String[]{"subclass_name", "title", "start_end_time", "type_name"}) d.add(k, a.get(k));
            d.addProperty("class_id", classId);
            d.addProperty("comment_index_id", a.get("comment_index_id").getAsInt());
            out.add(item(st, 2000000 + a.get("id").getAsInt(), a.get("function_id").getAsInt(), 2, a, "activity",
                    a.get("id").getAsInt(), d, ""));
        }
        for (JsonElement e : st.list("exercises")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("class_id").getAsInt() != classId) continue;
            JsonObject result = ErrorBookApi.result(x, s.studentUid());
            JsonObject d = new JsonObject();
            d.addProperty("start_time", x.get("start_time").getAsString());
            d.addProperty("end_time", x.get("end_time").getAsString());
            d.addProperty("course_name", st.courseName(x.get("course_id").getAsInt()));
            d.addProperty("content", x.get("content").getAsString());
            d.addProperty("have_stem", x.get("have_stem").getAsInt());
            d.addProperty("answer", result == null ? "" : result.get("answer").getAsString());
            out.add(item(st, 3000000 + x.get("exercise_id").getAsInt(), 10, 3, x, "exercise",
                    x.get("exercise_id").getAsInt(), d, ""));
        }
        for (JsonElement e : st.list("exams")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("student_uid").getAsInt() != s.studentUid()) continue;
            JsonObject d = new JsonObject();
            for (String k : new String[]{"total_score", "score", "class_avg_score", "course_name", "type_name", "name", "object", "course"})
                d.add(k, x.get(k));
            out.add(item(st, 4000000 + x.get("id").getAsInt(), x.get("function_id").getAsInt(), 4, x, "exam",
                    x.get("id").getAsInt(), d, x.get("url").getAsString()));
        }
        for (JsonElement e : st.leaves) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("student_uid").getAsInt() != s.studentUid()) continue;
            out.add(item(st, 5000000 + l.get("student_leave_id").getAsInt(), 19, 5, l, "student_leave",
                    l.get("student_leave_id").getAsInt(), LeaveApi.detail(l), ""));
        }
        return out;
    }

    private static JsonObject item(Store st, int id, int functionId, int module, JsonObject src, String paramKey, int paramId,
                                   JsonObject detail, String url) {
        JsonObject t = st.teacher(src.get("teacher_id").getAsString());
        JsonObject parameter = new JsonObject();
        parameter.addProperty(paramKey, paramId);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("noticep", functionId == 1 ? paramId : 0);
        o.addProperty("teacher_name", t == null ? "" : t.get("name").getAsString());
        o.addProperty("avatar", t == null ? "" : t.get("avatar").getAsString());
        o.addProperty("sex", t == null ? 1 : t.get("sex").getAsInt());
        o.addProperty("module_id", module);
        o.addProperty("module_name", MODULES[module]);
        o.addProperty("create", src.get("create").getAsLong());
        o.addProperty("function_id", functionId);
        o.addProperty("parameter", parameter.toString());
        o.addProperty("detail", detail.toString());
        o.addProperty("url", url);
        return o;
    }

    /** AnnDetailsModel; reading it marks the notice read for the child. */
    static JsonObject noticeDetail(Req r) {
        Session s = r.school();
        JsonObject a = Store.find(r.store().list("announcements"), "id", r.p("noticep_id"));
        if (a == null || !Store.has(a.getAsJsonArray("class_ids"), s.classId())) throw new ApiError("该通知不存在或已删除");
        if (!a.has("read")) a.add("read", new JsonArray());
        if (!Store.has(a.getAsJsonArray("read"), s.studentUid())) a.getAsJsonArray("read").add(s.studentUid());
        JsonObject t = r.store().teacher(a.get("teacher_id").getAsString());
        int all = 0;
        for (JsonElement e : r.store().students)
            if (Store.has(a.getAsJsonArray("class_ids"), e.getAsJsonObject().get("class_id").getAsInt())) all++;
        JsonObject unread = new JsonObject();
        unread.addProperty("all_num", all);
        unread.addProperty("unread_num", all - a.getAsJsonArray("read").size());
        unread.add("class_list", new JsonArray());
        unread.add("grade_list", new JsonArray());
        JsonObject d = new JsonObject();
        d.addProperty("noticep_id", a.get("id").getAsInt());
        d.addProperty("teacher_name", t.get("name").getAsString());
        d.addProperty("avatar", t.get("avatar").getAsString());
        d.addProperty("sex", t.get("sex").getAsInt());
        d.addProperty("content", a.get("content").getAsString());
        d.add("unread", unread);
        d.addProperty("set_comment", 1);
        d.addProperty("is_comment", 0);
        d.addProperty("dz_num", a.get("zan_num").getAsInt());
        d.addProperty("pl_num", a.get("comment_num").getAsInt());
        d.addProperty("dz_permit", 1);
        d.addProperty("dz_status", 0);
        d.addProperty("exist_vote", a.get("exist_vote").getAsInt());
        d.addProperty("exist_comment", a.get("comment_num").getAsInt() > 0 ? 1 : 0);
        d.addProperty("is_remind", 0);
        d.addProperty("is_myself", 0);
        d.addProperty("resource_hash", "");
        d.addProperty("create_time", a.get("create").getAsLong());
        JsonArray pictures = new JsonArray();
        if (!a.get("thum").getAsString().isEmpty()) {
            JsonObject p = new JsonObject();
            p.addProperty("address", a.get("thum").getAsString());
            p.addProperty("fname", a.get("thum").getAsString().replaceAll(".*/", ""));
            p.addProperty("ftype", "png");
            p.addProperty("fsize", String.valueOf(r.store().files.getOrDefault(a.get("thum").getAsString(), new byte[0]).length));
            pictures.add(p);
        }
        d.add("picture", pictures);
        d.add("voice", new JsonArray());
        d.add("attachment", new JsonArray());
        JsonArray object = new JsonArray();
        for (JsonElement c : a.getAsJsonArray("class_ids"))
            object.add(r.store().classOf(c.getAsInt()).get("name").getAsString());
        d.add("object", object);
        return d;
    }

    static JsonObject activityDetail(Req r) {
        Session s = r.school();
        JsonObject a = Store.find(r.store().list("activities"), "id", r.p("activity_id"));
        if (a == null || a.get("class_id").getAsInt() != s.classId()) throw new ApiError("该活动不存在或已删除");
        JsonObject t = r.store().teacher(a.get("teacher_id").getAsString());
        JsonObject d = a.deepCopy();
        d.remove("id");
        d.addProperty("activity_id", a.get("id").getAsInt());
        d.addProperty("teacher_name", t.get("name").getAsString());
        d.addProperty("avatar", t.get("avatar").getAsString());
        d.addProperty("sex", t.get("sex").getAsInt());
        d.addProperty("create_time", a.get("create").getAsLong());
        return d;
    }

    /** A reply sent as an HTML page instead of the JSON envelope. */
    static class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    /** The result page of exam id (the url of its feed row): the child's scores and the class average. */
    static Page examReport(Req r) {
        JsonObject x = Store.find(r.store().list("exams"), "id", r.p("id"));
        if (x == null) throw new ApiError("该考试不存在");
        JsonObject student = r.store().student(x.get("student_uid").getAsInt());
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(x.get("name").getAsString())).append("</title></head><body><h3>")
                .append(esc(student.get("name").getAsString())).append(" · ").append(esc(x.get("type_name").getAsString()))
                .append("</h3><p>").append(esc(x.get("object").getAsString())).append("</p><table>");
        if (x.get("function_id").getAsInt() == 11) {
            row(h, "总分", x.get("total_score").getAsString());
            for (JsonElement e : x.getAsJsonArray("course")) {
                JsonObject c = e.getAsJsonObject();
                String score = c.get("score").getAsString();
                row(h, c.get("name").getAsString(), c.get("type").getAsInt() == 1 ? score : score.isEmpty() ? "-" : score.equals("0") ? "不合格" : "合格");
            }
        } else {
            row(h, x.get("course_name").getAsString() + "得分", x.get("score").getAsString());
        }
        row(h, "班级平均分", x.get("class_avg_score").getAsString());
        return new Page(h.append("</table></body></html>").toString());
    }

    private static void row(StringBuilder h, String name, String value) {
        h.append("<tr><td>").append(esc(name)).append("</td><td>").append(esc(value)).append("</td></tr>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
