package k12stub;

import com.google.gson.JsonObject;

import java.util.Map;

/** One HTTP request: path, merged query/form params, headers (lower-case names), an uploaded file. */
public class Req {
    final SchoolServer server;
    final String path;
    final Map<String, String> params;
    final Map<String, String> headers;
    byte[] fileBytes;
    String fileName;

    Req(SchoolServer server, String path, Map<String, String> params, Map<String, String> headers) {
        this.server = server;
        this.path = path;
        this.params = params;
        this.headers = headers;
    }

    Store store() {
        return server.store();
    }

    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    String need(String name, String msg) {
        String v = p(name);
        if (v.isEmpty()) throw new ApiError(msg);
        return v;
    }

    int i(String name, int def) {
        try {
            return Integer.parseInt(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long l(String name, long def) {
        try {
            return Long.parseLong(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String token() {
        String t = headers.get("k12token");
        return t == null || t.isEmpty() ? p("token") : t;
    }

    /** The cloud account of the k12token header. */
    JsonObject cloudUser() {
        JsonObject parent = store().cloudSessions.get(token());
        if (parent == null) throw new ApiError(ApiError.EXPIRED);
        return parent;
    }

    /** The school session (parent + one child) of the school token (header k12token or param token). */
    Session school() {
        Session s = store().schoolSessions.get(token());
        if (s == null) throw new ApiError(ApiError.EXPIRED);
        return s;
    }
}
