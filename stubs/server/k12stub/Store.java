package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the stand-in school server: the seed (school, classes, courses, teachers,
 * parents, students, feed sources, leaves, lessons, exercises) plus what happens at run time
 * (sessions, codes, push registrations and queues, IM messages, uploaded files).
 */
public class Store {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    final JsonObject seed;
    final JsonObject school;
    final JsonArray parents;
    final JsonArray students;
    final JsonArray teachers;
    final JsonArray leaves;
    final JsonArray messages;

    final Map<String, JsonObject> cloudSessions = new HashMap<>();
    final Map<String, Session> schoolSessions = new HashMap<>();
    /** mobile → the last SMS code sent to it. */
    final Map<String, String> vcodes = new HashMap<>();
    /** relation user id → push registration id. */
    final Map<Integer, String> registrations = new HashMap<>();
    /** registration id → queued notifications. */
    final Map<String, List<JsonObject>> pushQueue = new HashMap<>();
    /** relative path ("files/x.jpg") → bytes. */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    private int latestVersion;
    private String latestVersionName;
    private boolean mandatory;
    private int seq = 1000;

    public Store(Reader seedJson) {
        seed = JsonParser.parseReader(seedJson).getAsJsonObject();
        school = seed.getAsJsonObject("school");
        parents = seed.getAsJsonArray("parents");
        students = seed.getAsJsonArray("students");
        teachers = seed.getAsJsonArray("teachers");
        leaves = seed.getAsJsonArray("leaves");
        messages = seed.has("messages") ? seed.getAsJsonArray("messages") : new JsonArray();
        JsonObject version = seed.getAsJsonObject("version");
        latestVersion = version.get("code").getAsInt();
        latestVersionName = version.get("name").getAsString();
        mandatory = version.get("mandatory").getAsInt() == 1;
        for (JsonElement e : leaves) seq = Math.max(seq, e.getAsJsonObject().get("student_leave_id").getAsInt());
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (!m.has("msgid")) m.addProperty("msgid", "seed" + (++seq));
        }
        for (JsonElement e : seed.getAsJsonArray("files")) files.put(e.getAsString(), FileApi.placeholder(e.getAsString()));
    }

    public static Store load(String path) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Store(r);
        }
    }

    // ---- settable by tests ----
    public synchronized void setLatestVersion(int code, String name) {
        latestVersion = code;
        latestVersionName = name;
    }

    public synchronized void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public synchronized int getLatestVersion() {
        return latestVersion;
    }

    public synchronized String getLatestVersionName() {
        return latestVersionName;
    }

    public synchronized boolean isMandatory() {
        return mandatory;
    }

    /** The last SMS code sent to a mobile (tests read it instead of the log). */
    public synchronized String lastCode(String mobile) {
        return vcodes.get(mobile);
    }

    /** The push registration id stored for a relation user id, or null. */
    public synchronized String registrationOf(int relationUserId) {
        return registrations.get(relationUserId);
    }

    /** A copy of the leave requests. */
    public synchronized JsonArray leaves() {
        return leaves.deepCopy();
    }

    /** A copy of all IM messages. */
    public synchronized JsonArray messages() {
        return messages.deepCopy();
    }

    /** A copy of the exercises, with each child's submission under results. */
    public synchronized JsonArray exercises() {
        return list("exercises").deepCopy();
    }

    // ---- helpers ----
    synchronized int nextId() {
        return ++seq;
    }

    static String token(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        return sb.toString();
    }

    static String code6() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    JsonObject student(int studentUid) {
        return find(students, "student_uid", String.valueOf(studentUid));
    }

    JsonObject teacher(String teacherId) {
        return find(teachers, "user_id", teacherId);
    }

    JsonObject classOf(int classId) {
        return find(list("classes"), "class_id", String.valueOf(classId));
    }

    JsonObject grade(int gradeId) {
        return find(list("grades"), "grade_id", String.valueOf(gradeId));
    }

    JsonObject course(int courseId) {
        return find(list("courses"), "course_id", String.valueOf(courseId));
    }

    String courseName(int courseId) {
        JsonObject c = course(courseId);
        return c == null ? "" : c.get("name").getAsString();
    }

    /** The class's head teacher (group contains 班主任), else the first teacher of the class. */
    JsonObject headTeacher(int classId) {
        JsonObject first = null;
        for (JsonElement e : teachers) {
            JsonObject t = e.getAsJsonObject();
            if (!has(t.getAsJsonArray("classes"), classId)) continue;
            if (first == null) first = t;
            for (JsonElement g : t.getAsJsonArray("group")) if (g.getAsString().contains("班主任")) return t;
        }
        return first;
    }

    static boolean has(JsonArray array, int value) {
        for (JsonElement e : array) if (e.getAsInt() == value) return true;
        return false;
    }

    List<JsonObject> classTeachers(int classId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : teachers) {
            JsonObject t = e.getAsJsonObject();
            if (has(t.getAsJsonArray("classes"), classId)) out.add(t);
        }
        return out;
    }

    /** Opens a school session for one of the parent's children. */
    Session sessionFor(JsonObject parent, JsonObject relation, String token) {
        JsonObject student = student(relation.get("student_uid").getAsInt());
        Session s = new Session(token, parent, relation, student);
        schoolSessions.put(token, s);
        return s;
    }

    /** The relation (parent-child link) with the given relation user id, or null. */
    JsonObject relationByUserId(int relationUserId) {
        for (JsonElement p : parents)
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("children"))
                if (c.getAsJsonObject().get("relation_user_id").getAsInt() == relationUserId) return c.getAsJsonObject();
        return null;
    }
}
