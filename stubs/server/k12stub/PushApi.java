package k12stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push stand-in: stub/push queues a notification for a registration id (given, or the one stored
 * by school_public/reg_jpush for a relation user id); stub/push_poll returns and clears the queue.
 */
class PushApi {
    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("stub/push", PushApi::push);
        routes.put("stub/push_poll", PushApi::poll);
    }

    static JsonObject push(Req r) {
        Store st = r.store();
        String id = r.p("registration_id");
        if (id.isEmpty()) id = st.registrations.get(r.i("user", -1));
        if (id == null || id.isEmpty()) throw new ApiError("该用户未注册推送");
        String content = r.need("content", "推送内容为空");
        JsonObject parsed;
        try {
            parsed = JsonParser.parseString(content).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("推送内容格式错误");
        }
        if (!parsed.has("type")) throw new ApiError("推送内容缺少type");
        JsonObject n = new JsonObject();
        n.addProperty("msg_id", String.valueOf(st.nextId()));
        n.addProperty("title", r.p("title").isEmpty() ? st.school.get("name").getAsString() : r.p("title"));
        n.addProperty("content", content);
        st.pushQueue.computeIfAbsent(id, k -> new ArrayList<>()).add(n);
        JsonObject data = new JsonObject();
        data.addProperty("registration_id", id);
        data.addProperty("msg_id", n.get("msg_id").getAsString());
        return data;
    }

    static JsonObject poll(Req r) {
        List<JsonObject> queued = r.store().pushQueue.remove(r.need("registration_id", "缺少registration_id"));
        JsonArray list = new JsonArray();
        if (queued != null) for (JsonObject n : queued) list.add(n);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
