package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Exercises (the questions, the child's submission: the answers and the wrong items, which the
 * error book reads back), guided-study projects and micro-lecture (weike) video addresses.
 */
class ExerciseApi {
    /** Answers of one submission, in question order, are joined with this. */
    static final String SEPARATOR = "|";

    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("exercise/detail", ExerciseApi::detail);
        routes.put("exercise/commit", ExerciseApi::commit);
        routes.put("exercise/weike", ExerciseApi::weike);
        routes.put("guide/project_list", ExerciseApi::projectList);
        routes.put("guide/project_detail", ExerciseApi::projectDetail);
    }

    private static JsonObject exercise(Req r, Session s) {
        JsonObject x = Store.find(r.store().list("exercises"), "exercise_id", r.need("exercise_id", "该练习不存在"));
        if (x == null || x.get("class_id").getAsInt() != s.classId()) throw new ApiError("该练习不存在");
        return x;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** LianXiCommitModel: the questions; the right answers and analyses only once the child has submitted. */
    static JsonObject detail(Req r) {
        Session s = r.school();
        return detailOf(exercise(r, s), s.studentUid());
    }

    private static JsonObject detailOf(JsonObject x, int studentUid) {
        JsonObject res = ErrorBookApi.result(x, studentUid);
        JsonArray list = new JsonArray();
        for (JsonElement e : x.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("number", item.get("number").getAsInt());
            o.addProperty("title", item.get("title").getAsString());
            o.addProperty("answer", res == null ? "" : item.get("answer").getAsString());
            o.addProperty("parse", res == null ? "" : item.get("parse").getAsString());
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("content", x.get("content").getAsString());
        data.addProperty("stem", str(x, "stem"));
        data.addProperty("my_answer", res == null ? "" : res.get("answer").getAsString());
        data.add("list", list);
        return data;
    }

    /**
     * Stores the child's answers (answer: one per question, joined with "|") and marks the items
     * whose answer differs from the right one as wrong; an exercise with wrong items is in the
     * error book. Replies with the exercise as detail gives it.
     */
    static JsonObject commit(Req r) {
        Session s = r.school();
        JsonObject x = exercise(r, s);
        String[] answers = r.need("answer", "请先作答").split("\\|", -1);
        JsonArray items = x.getAsJsonArray("items");
        JsonArray wrong = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            String mine = i < answers.length ? answers[i].trim() : "";
            if (!item.get("answer").getAsString().equals(mine)) {
                JsonObject w = new JsonObject();
                w.addProperty("number", item.get("number").getAsInt());
                w.addProperty("color", 1);
                wrong.add(w);
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("answer", String.join(SEPARATOR, answers));
        res.add("wrong", wrong);
        res.addProperty("is_errbook", wrong.size() > 0 ? 1 : 0);
        x.getAsJsonObject("results").add(String.valueOf(s.studentUid()), res);
        return detailOf(x, s.studentUid());
    }

    /** WeikeModel: a micro-lecture's title and the address of its video file. */
    static JsonObject weike(Req r) {
        r.school();
        JsonObject w = Store.find(r.store().list("weikes"), "uuid", r.need("weike_key", "该微课不存在"));
        if (w == null) throw new ApiError("该微课不存在");
        JsonObject data = new JsonObject();
        data.addProperty("title", w.get("title").getAsString());
        data.addProperty("video", w.get("video").getAsString());
        return data;
    }

    /** GuideStudyProjectListModel: the class's guided-study projects of a course (0 = all), newest first. */
    static JsonObject projectList(Req r) {
        Session s = r.school();
        Store st = r.store();
        int course = r.i("course_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.list("guide_projects")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("class_id").getAsInt() != s.classId()) continue;
            if (course > 0 && p.get("course_id").getAsInt() != course) continue;
            JsonObject o = new JsonObject();
            o.addProperty("project_id", p.get("project_id").getAsInt());
            o.addProperty("title", p.get("title").getAsString());
            o.addProperty("course_name", st.courseName(p.get("course_id").getAsInt()));
            o.addProperty("teacher_name", st.teacher(p.get("teacher_id").getAsString()).get("name").getAsString());
            o.addProperty("create", p.get("create").getAsLong());
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(b.get("create").getAsLong(), a.get("create").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject o : rows) list.add(o);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** DaoXueDetailModel: a project's title, video address and questions. */
    static JsonObject projectDetail(Req r) {
        Session s = r.school();
        JsonObject p = Store.find(r.store().list("guide_projects"), "project_id", r.need("project_id", "该导学不存在"));
        if (p == null || p.get("class_id").getAsInt() != s.classId()) throw new ApiError("该导学不存在");
        JsonObject data = new JsonObject();
        data.addProperty("title", p.get("title").getAsString());
        data.addProperty("video", p.get("video").getAsString());
        data.add("questions", p.getAsJsonArray("questions").deepCopy());
        return data;
    }
}
