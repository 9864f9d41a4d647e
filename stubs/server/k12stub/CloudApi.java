package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** cloud/*: account login, children relations, version check, phone change; school/identity/login. */
class CloudApi {
    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("cloud/member/login", CloudApi::login);
        routes.put("cloud/index_relation_list", CloudApi::relations);
        routes.put("cloud/update_version", CloudApi::updateVersion);
        routes.put("cloud/verify_password", CloudApi::verifyPassword);
        routes.put("cloud/send_vcode", CloudApi::sendVcode);
        routes.put("cloud/edit_tel", CloudApi::editTel);
        routes.put("school/identity/login", CloudApi::identityLogin);
    }

    static JsonObject login(Req r) {
        String username = r.need("username", "请输入用户名");
        String password = r.need("password", "请输入密码");
        JsonObject parent = Store.find(r.store().parents, "mobile", username);
        if (parent == null || !parent.get("password").getAsString().equals(password))
            throw new ApiError("用户名或密码错误");
        String token = Store.token(32);
        r.store().cloudSessions.put(token, parent);
        return user(r, parent, token);
    }

    static JsonObject user(Req r, JsonObject parent, String token) {
        JsonObject u = new JsonObject();
        u.addProperty("token", token);
        u.addProperty("kid", parent.get("kid").getAsInt());
        u.addProperty("username", parent.get("mobile").getAsString());
        u.addProperty("mobile", parent.get("mobile").getAsString());
        u.addProperty("name", parent.get("name").getAsString());
        u.addProperty("file", r.server.baseUrl());
        u.addProperty("file_up", r.server.baseUrl());
        return u;
    }

    static JsonObject relations(Req r) {
        JsonObject parent = r.cloudUser();
        if (r.i("kid", -1) != parent.get("kid").getAsInt()) throw new ApiError("账号信息不符");
        JsonArray list = new JsonArray();
        for (JsonElement e : parent.getAsJsonArray("children")) {
            JsonObject rel = e.getAsJsonObject();
            JsonObject st = r.store().student(rel.get("student_uid").getAsInt());
            JsonObject child = new JsonObject();
            child.addProperty("user_id", st.get("user_id").getAsInt());
            child.addProperty("name", st.get("name").getAsString());
            child.addProperty("avatar", st.get("avatar").getAsString());
            child.addProperty("sex", st.get("sex").getAsInt());
            child.addProperty("class_name", SchoolApi.className(r.store(), st));
            JsonObject entry = new JsonObject();
            entry.addProperty("user_id", rel.get("relation_user_id").getAsInt());
            entry.addProperty("user_type", 2);
            entry.addProperty("relation", rel.get("relation").getAsInt());
            entry.addProperty("school_code", r.store().school.get("school_code").getAsString());
            entry.addProperty("school_name", r.store().school.get("name").getAsString());
            entry.addProperty("school_token", "");
            entry.add("child_list", child);
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    static JsonObject updateVersion(Req r) {
        Store s = r.store();
        int code = r.i("code", 0);
        JsonObject data = new JsonObject();
        data.addProperty("is_latest", code >= s.getLatestVersion() ? 1 : 0);
        data.addProperty("url", r.server.baseUrl() + FileApi.apkPath(s));
        data.addProperty("mandatory_update", s.isMandatory() ? 1 : 0);
        data.addProperty("version", s.getLatestVersionName());
        data.addProperty("version_code", s.getLatestVersion());
        return data;
    }

    static JsonObject verifyPassword(Req r) {
        JsonObject parent = r.cloudUser();
        if (r.i("kid", -1) != parent.get("kid").getAsInt()) throw new ApiError("账号信息不符");
        if (!parent.get("password").getAsString().equals(r.p("password"))) throw new ApiError("密码错误");
        return new JsonObject();
    }

    static JsonObject sendVcode(Req r) {
        r.cloudUser();
        String mobile = r.need("mobile", "请输入手机号");
        if (!mobile.matches("^1\\d{10}$")) throw new ApiError("手机号格式不正确");
        if (Store.find(r.store().parents, "mobile", mobile) != null) throw new ApiError("该手机号已被使用");
        String code = Store.code6();
        r.store().vcodes.put(mobile, code);
        // Here the code is only kept in the store and printed to standard output; no text message
        // goes to the number.
        System.out.println("[sms] " + mobile + " code " + code);
        return new JsonObject();
    }

    static JsonObject editTel(Req r) {
        JsonObject parent = r.cloudUser();
        String tel = r.need("tel", "请输入手机号");
        String code = r.store().vcodes.get(tel);
        if (code == null || !code.equals(r.p("vcode"))) throw new ApiError("验证码错误");
        if (Store.find(r.store().parents, "mobile", tel) != null) throw new ApiError("该手机号已被使用");
        r.store().vcodes.remove(tel);
        parent.addProperty("mobile", tel);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", tel);
        return data;
    }

    static JsonObject identityLogin(Req r) {
        JsonObject parent = r.cloudUser();
        int userId = r.i("user_id", -1);
        int childUserId = r.i("child_user_id", -1);
        if (!r.store().school.get("school_code").getAsString().equals(r.p("school_code"))) throw new ApiError("学校不存在");
        for (JsonElement e : parent.getAsJsonArray("children")) {
            JsonObject rel = e.getAsJsonObject();
            JsonObject st = r.store().student(rel.get("student_uid").getAsInt());
            if (rel.get("relation_user_id").getAsInt() == userId && st.get("user_id").getAsInt() == childUserId) {
                Session s = r.store().sessionFor(parent, rel, Store.token(32));
                JsonObject data = new JsonObject();
                data.addProperty("school_token", s.token);
                return data;
            }
        }
        throw new ApiError("未找到该孩子的身份");
    }
}
