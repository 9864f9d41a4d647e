package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Error books: teaching/* (lessons with questions and the child's answers, review questions) and
 * exercise/* (exercises with the child's wrong items and micro-lecture links).
 */
class ErrorBookApi {
    static final int LESSON_PAGE = 10;
    static final int EXERCISE_PAGE = 30;

    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("teaching/list_lessons", ErrorBookApi::listLessons);
        routes.put("teaching/review_lesson", ErrorBookApi::reviewLesson);
        routes.put("teaching/lesson_details_uuke_basic", ErrorBookApi::lessonBasic);
        routes.put("teaching/review", ErrorBookApi::review);
        routes.put("exercise/errorbook_list", ErrorBookApi::errorbookList);
        routes.put("exercise/error_item_list", ErrorBookApi::errorItemList);
    }

    static JsonObject result(JsonObject exercise, int studentUid) {
        JsonObject results = exercise.getAsJsonObject("results");
        return results.has(String.valueOf(studentUid)) ? results.getAsJsonObject(String.valueOf(studentUid)) : null;
    }

    private static String answerOf(JsonObject lesson, int studentUid, int index) {
        JsonObject answers = lesson.getAsJsonObject("answers");
        if (!answers.has(String.valueOf(studentUid))) return null;
        JsonArray a = answers.getAsJsonArray(String.valueOf(studentUid));
        return index < a.size() ? a.get(index).getAsString() : "";
    }

    private static JsonObject pagenation(int page, int total) {
        JsonObject p = new JsonObject();
        p.addProperty("page", page);
        p.addProperty("total", total);
        return p;
    }

    /** WrongListModel: the child's answered lessons, newest first, 10 a page. */
    static JsonObject listLessons(Req r) {
        Session s = r.school();
        int course = r.i("course_id", 0);
        int page = Math.max(1, r.i("page", 1));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : r.store().list("lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("class_id").getAsInt() != s.classId()) continue;
            if (course > 0 && l.get("course_id").getAsInt() != course) continue;
            if (answerOf(l, s.studentUid(), 0) == null) continue;
            JsonArray qs = l.getAsJsonArray("questions");
            int right = 0;
            for (int i = 0; i < qs.size(); i++)
                if (qs.get(i).getAsJsonObject().get("answer").getAsString().equals(answerOf(l, s.studentUid(), i))) right++;
            JsonObject o = new JsonObject();
            o.addProperty("lesson_id", l.get("lesson_id").getAsInt());
            o.addProperty("lesson_title", l.get("lesson_title").getAsString());
            o.addProperty("date", l.get("date").getAsString());
            o.addProperty("weekday", l.get("weekday").getAsString());
            o.addProperty("total", qs.size());
            o.addProperty("right", right);
            o.addProperty("source", l.get("source").getAsInt());
            o.addProperty("uuid", l.get("uuid").getAsString());
            o.addProperty("course_name", r.store().courseName(l.get("course_id").getAsInt()));
            rows.add(o);
        }
        rows.sort((a, b) -> {
            int c = b.get("date").getAsString().compareTo(a.get("date").getAsString());
            return c != 0 ? c : Integer.compare(b.get("lesson_id").getAsInt(), a.get("lesson_id").getAsInt());
        });
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * LESSON_PAGE; i < Math.min(rows.size(), page * LESSON_PAGE); i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pagenation", pagenation(page, rows.size()));
        return data;
    }

    private static JsonObject lesson(Req r, Session s, String key, String value) {
        JsonObject l = Store.find(r.store().list("lessons"), key, value);
        if (l == null || l.get("class_id").getAsInt() != s.classId()) throw new ApiError("该课堂不存在");
        return l;
    }

    /** ErrorDetailModel: the lesson's questions with the child's answers; type 1 = wrong ones only. */
    static JsonObject reviewLesson(Req r) {
        Session s = r.school();
        JsonObject l = lesson(r, s, "lesson_id", r.need("lesson_id", "该课堂不存在"));
        boolean wrongOnly = r.i("type", 0) == 1;
        JsonArray qs = l.getAsJsonArray("questions");
        JsonArray out = new JsonArray();
        for (int i = 0; i < qs.size(); i++) {
            JsonObject q = qs.get(i).getAsJsonObject();
            String mine = answerOf(l, s.studentUid(), i);
            if (mine == null) mine = "";
            int judge = q.get("answer").getAsString().equals(mine) ? 1 : 0;
            if (wrongOnly && judge == 1) continue;
            JsonObject o = new JsonObject();
            o.addProperty("body", q.get("body").getAsString());
            o.addProperty("answer", q.get("answer").getAsString());
            o.addProperty("answer_student", mine);
            o.addProperty("analyze", q.get("analyze").getAsString());
            o.addProperty("judge", judge);
            out.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("lesson_id", l.get("lesson_id").getAsInt());
        data.addProperty("date", l.get("date").getAsString());
        data.addProperty("weekday", l.get("weekday").getAsString());
        data.addProperty("course", r.store().courseName(l.get("course_id").getAsInt()));
        data.add("questions", out);
        return data;
    }

    /** ErrorKetangDetailModel: the lesson's teacher files. */
    static JsonObject lessonBasic(Req r) {
        Session s = r.school();
        JsonObject l = lesson(r, s, "uuid", r.need("uuid", "该课堂不存在"));
        JsonObject data = new JsonObject();
        data.addProperty("uuid", l.get("uuid").getAsString());
        data.addProperty("lesson_id", l.get("lesson_id").getAsInt());
        data.addProperty("lesson_title", l.get("lesson_title").getAsString());
        data.addProperty("date", l.get("date").getAsString());
        data.addProperty("course", r.store().courseName(l.get("course_id").getAsInt()));
        data.add("files_teacher", l.getAsJsonArray("files_teacher"));
        return data;
    }

    /** ReviewModel: review questions of a course (type filters by question type when not 0). */
    static JsonObject review(Req r) {
        r.school();
        int course = r.i("course_id", 0);
        int limit = r.i("limit", 0);
        int type = r.i("type", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store().list("review_questions")) {
            JsonObject q = e.getAsJsonObject();
            if (course > 0 && q.get("course_id").getAsInt() != course) continue;
            if (type > 0 && q.get("type").getAsInt() != type) continue;
            if (limit > 0 && list.size() >= limit) break;
            JsonObject o = new JsonObject();
            o.addProperty("option", q.get("option").getAsInt());
            o.addProperty("body", q.get("body").getAsString());
            o.addProperty("is_right", "");
            o.addProperty("answer", q.get("answer").getAsString());
            o.addProperty("analyze", q.get("analyze").getAsString());
            o.addProperty("source", q.get("source").getAsString());
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("course", r.store().courseName(course));
        data.add("list", list);
        return data;
    }

    /** WrongLianXiModel: exercises the child did, newest first, 30 a page. */
    static JsonObject errorbookList(Req r) {
        Session s = r.school();
        Store st = r.store();
        int course = r.i("course_id", 0);
        int grade = r.i("grade_id", 0);
        int page = Math.max(1, r.i("page", 1));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.list("exercises")) {
            JsonObject x = e.getAsJsonObject();
            JsonObject res = result(x, s.studentUid());
            if (res == null || x.get("class_id").getAsInt() != s.classId()) continue;
            if (course > 0 && x.get("course_id").getAsInt() != course) continue;
            if (grade > 0 && st.classOf(x.get("class_id").getAsInt()).get("grade_id").getAsInt() != grade) continue;
            JsonObject t = st.teacher(x.get("teacher_id").getAsString());
            JsonArray nums = new JsonArray();
            for (JsonElement w : res.getAsJsonArray("wrong")) {
                JsonObject n = new JsonObject();
                n.addProperty("number", w.getAsJsonObject().get("number").getAsString());
                n.addProperty("color", w.getAsJsonObject().get("color").getAsInt());
                nums.add(n);
            }
            JsonObject o = new JsonObject();
            o.addProperty("exercise_id", x.get("exercise_id").getAsInt());
            o.addProperty("teacher_name", t.get("name").getAsString());
            o.addProperty("sex", t.get("sex").getAsInt());
            o.addProperty("avatar", t.get("avatar").getAsString());
            o.add("err_numbers", nums);
            o.addProperty("created", x.get("create").getAsLong());
            o.addProperty("is_errbook", res.get("is_errbook").getAsInt());
            o.addProperty("content", x.get("content").getAsString());
            o.addProperty("start_time", x.get("start_time").getAsLong());
            o.addProperty("end_time", x.get("end_time").getAsLong());
            o.addProperty("course_name", st.courseName(x.get("course_id").getAsInt()));
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * EXERCISE_PAGE; i < Math.min(rows.size(), page * EXERCISE_PAGE); i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pagenation", pagenation(page, rows.size()));
        return data;
    }

    /** WrongLianxiReviseModel: the exercise's items the child got wrong. */
    static JsonObject errorItemList(Req r) {
        Session s = r.school();
        JsonObject x = Store.find(r.store().list("exercises"), "exercise_id", r.need("exercise_id", "该练习不存在"));
        if (x == null || x.get("class_id").getAsInt() != s.classId()) throw new ApiError("该练习不存在");
        JsonObject res = result(x, s.studentUid());
        JsonArray list = new JsonArray();
        if (res != null) {
            for (JsonElement e : x.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                for (JsonElement w : res.getAsJsonArray("wrong"))
                    if (w.getAsJsonObject().get("number").getAsInt() == item.get("number").getAsInt()) list.add(item.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
