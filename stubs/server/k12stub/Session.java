package k12stub;

import com.google.gson.JsonObject;

/** A school login: one parent acting for one child, keyed by its school token. */
public class Session {
    final String token;
    final JsonObject parent;
    final JsonObject relation;
    final JsonObject student;

    Session(String token, JsonObject parent, JsonObject relation, JsonObject student) {
        this.token = token;
        this.parent = parent;
        this.relation = relation;
        this.student = student;
    }

    /** The parent's school user id for this child (RelationModel.ListEntity.user_id). */
    int userId() {
        return relation.get("relation_user_id").getAsInt();
    }

    int studentUid() {
        return student.get("student_uid").getAsInt();
    }

    int classId() {
        return student.get("class_id").getAsInt();
    }
}
