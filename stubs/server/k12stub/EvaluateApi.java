package k12stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The four evaluation report pages of an evaluate task (plain HTML, as the app's WebView opens
 * them): app/evaluate/evaluate/{parent,myself,students,teacher}_info?student_id=..&task_id=..,
 * built from the task's evaluations in the store. The viewer is the school session of the
 * k12token cookie the app sets for its web pages.
 */
class EvaluateApi {
    static final String[] PAGES = {"parent", "myself", "students", "teacher"};
    static final String[] PARTIES = {"家长评价", "自评", "同学评价", "老师评价"};

    static void register(Map<String, SchoolServer.Route> routes) {
        for (int i = 0; i < PAGES.length; i++) {
            final int action = i;
            routes.put("app/evaluate/evaluate/" + PAGES[i] + "_info", r -> page(r, action));
        }
    }

    static FeedApi.Page page(Req r, int action) {
        Session s = r.store().schoolSessions.get(cookie(r, "k12token"));
        if (s == null) throw new ApiError(ApiError.EXPIRED);
        if (!r.p("student_id").equals(s.student.get("student_id").getAsString())) throw new ApiError("无权查看该学生");
        JsonObject task = Store.find(r.store().list("evaluate_tasks"), "task_id", r.p("task_id"));
        if (task == null || !Store.has(task.getAsJsonArray("class_ids"), s.classId())) throw new ApiError("该评价任务不存在");
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(task.get("name").getAsString())).append("</title></head><body><h3>")
                .append(esc(s.student.get("name").getAsString())).append(" · ").append(PARTIES[action]).append("</h3><table>");
        int rows = 0;
        if (task.has("evaluations")) {
            for (JsonElement e : task.getAsJsonArray("evaluations")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("student_uid").getAsInt() != s.studentUid() || v.get("action").getAsInt() != action) continue;
                h.append("<tr><td>").append(esc(v.get("item").getAsString())).append("</td><td>")
                        .append(esc(v.get("level").getAsString())).append("</td><td>")
                        .append(esc(v.get("comment").getAsString())).append("</td><td>")
                        .append(esc(v.get("by").getAsString())).append("</td></tr>");
                rows++;
            }
        }
        if (rows == 0) h.append("<tr><td>暂无评价</td></tr>");
        return new FeedApi.Page(h.append("</table></body></html>").toString());
    }

    /** A cookie of the request's Cookie header ("a=1; b=2"), or "". */
    static String cookie(Req r, String name) {
        String header = r.headers.get("cookie");
        if (header == null) return "";
        for (String pair : header.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
