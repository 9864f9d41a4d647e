package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** school_public/*: profile, school info, courses, avatar, upload token, evaluation task; im/teacher_list_2c. */
class SchoolApi {
    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("school_public/login_app", SchoolApi::loginApp);
        routes.put("school_public/my_info", SchoolApi::myInfo);
        routes.put("school_public/reg_jpush", SchoolApi::regJpush);
        routes.put("school_public/school_info", SchoolApi::schoolInfo);
        routes.put("school_public/class_course", SchoolApi::classCourse);
        routes.put("school_public/save_avatar", SchoolApi::saveAvatar);
        routes.put("school_public/qiniu_uptoken", SchoolApi::uptoken);
        routes.put("im/teacher_list_2c", SchoolApi::teachers);
        routes.put("school_public/evaluate_task", SchoolApi::evaluateTask);
    }

    static String className(Store s, JsonObject student) {
        JsonObject c = s.classOf(student.get("class_id").getAsInt());
        return c == null ? "" : c.get("name").getAsString();
    }

    static JsonObject loginApp(Req r) {
        Session s = r.school();
        JsonObject data = new JsonObject();
        data.addProperty("user_id", s.userId());
        return data;
    }

    /** PersonalModel. */
    static JsonObject myInfo(Req r) {
        Session s = r.school();
        Store st = r.store();
        JsonObject stu = s.student;
        JsonObject cls = st.classOf(s.classId());
        int gradeId = cls.get("grade_id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("identity", 2);
        d.addProperty("class_id", s.classId());
        d.addProperty("sex", stu.get("sex").getAsInt());
        d.addProperty("grade_name", st.grade(gradeId).get("name").getAsString());
        d.addProperty("name", stu.get("name").getAsString());
        d.addProperty("student_id", stu.get("student_id").getAsInt());
        d.addProperty("grade_id", gradeId);
        d.addProperty("class_name", cls.get("name").getAsString());
        d.addProperty("avatar", stu.get("avatar").getAsString());
        d.addProperty("student_uid", s.studentUid());
        d.addProperty("mobile", s.parent.get("mobile").getAsString());
        d.addProperty("student_kid", stu.get("student_kid").getAsString());
        JsonObject p = new JsonObject();
        p.addProperty("user_id", s.userId());
        p.add("details", d);
        p.addProperty("school_name", st.school.get("name").getAsString());
        p.addProperty("school_code", st.school.get("school_code").getAsString());
        p.addProperty("user_type", 2);
        p.addProperty("kid", s.parent.get("kid").getAsInt());
        p.addProperty("preview_url", r.server.baseUrl());
        p.addProperty("pdf_url", r.server.baseUrl());
        p.addProperty("im_url", r.server.baseUrl());
        p.addProperty("im_server", "ws://127.0.0.1:" + r.server.getWsPort());
        return p;
    }

    static JsonObject regJpush(Req r) {
        Session s = r.school();
        String id = r.need("registration_id", "推送注册号为空");
        r.store().registrations.put(s.userId(), id);
        JsonObject data = new JsonObject();
        data.addProperty("registration_id", id);
        return data;
    }

    /** SchoolInfoModel: activity_category entries {id, type, name, selected}. */
    static JsonObject schoolInfo(Req r) {
        r.school();
        Store st = r.store();
        JsonObject data = new JsonObject();
        data.addProperty("school_name", st.school.get("name").getAsString());
        data.addProperty("school_code", st.school.get("school_code").getAsString());
        JsonArray cats = new JsonArray();
        for (JsonElement e : st.list("activity_categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("selected", false);
            cats.add(c);
        }
        data.add("activity_category", cats);
        return data;
    }

    /** CourseModel: list of {course_id, course_name, selected} taught in the class. */
    static JsonObject classCourse(Req r) {
        Session s = r.school();
        int classId = r.i("class_id", s.classId());
        JsonObject cls = r.store().classOf(classId);
        if (cls == null) throw new ApiError("班级不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : cls.getAsJsonArray("course_ids")) {
            JsonObject c = new JsonObject();
            c.addProperty("course_id", e.getAsInt());
            c.addProperty("course_name", r.store().courseName(e.getAsInt()));
            c.addProperty("selected", false);
            list.add(c);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    static JsonObject saveAvatar(Req r) {
        Session s = r.school();
        String avatar = r.need("avatar", "头像地址为空");
        s.student.addProperty("avatar", avatar);
        JsonObject data = new JsonObject();
        data.addProperty("avatar", avatar);
        return data;
    }

    static JsonObject uptoken(Req r) {
        r.school();
        JsonObject data = new JsonObject();
        data.addProperty("uptoken", Store.token(40));
        data.addProperty("key", r.p("key"));
        return data;
    }

    /** TeacherModel: teachers of the child's class. */
    static JsonObject teachers(Req r) {
        Session s = r.school();
        JsonArray list = new JsonArray();
        for (JsonObject t : r.store().classTeachers(s.classId())) {
            JsonObject e = new JsonObject();
            e.addProperty("user_id", t.get("user_id").getAsString());
            e.addProperty("name", t.get("name").getAsString());
            e.addProperty("avatar", t.get("avatar").getAsString());
            e.addProperty("sex", t.get("sex").getAsInt());
            e.add("group", t.getAsJsonArray("group"));
            e.addProperty("identity", "");
            list.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** EvaluateTaskModel: the latest evaluation task of the child's class; none → data null. */
    static JsonObject evaluateTask(Req r) {
        Session s = r.school();
        JsonObject latest = null;
        for (JsonElement e : r.store().list("evaluate_tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!Store.has(t.getAsJsonArray("class_ids"), s.classId())) continue;
            if (latest == null || t.get("start").getAsLong() > latest.get("start").getAsLong()) latest = t;
        }
        if (latest == null) return null;
        JsonObject data = new JsonObject();
        data.addProperty("task_id", latest.get("task_id").getAsString());
        data.addProperty("name", latest.get("name").getAsString());
        return data;
    }
}
