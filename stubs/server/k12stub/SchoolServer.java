package k12stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the school's cloud, school, IM and file servers, which the app calls but which
 * cannot be had: one loopback HTTP server (JSON envelope {status,msg,data}) plus one IM WebSocket
 * server, both on state loaded from stubs/seed.json.
 */
public class SchoolServer {
    interface Route {
        Object handle(Req r) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ImServer im;

    SchoolServer(Store store) {
        this.store = store;
        CloudApi.register(routes);
        SchoolApi.register(routes);
        FeedApi.register(routes);
        LeaveApi.register(routes);
        ErrorBookApi.register(routes);
        ExerciseApi.register(routes);
        MessageApi.register(routes);
        FileApi.register(routes);
        PushApi.register(routes);
        EvaluateApi.register(routes);
    }

    /** Starts on the given port (0 = any free loopback port) with the default seed. */
    public static SchoolServer start(int port) throws IOException {
        return start(port, "stubs/seed.json");
    }

    public static SchoolServer start(int port, String seedPath) throws IOException {
        return start(port, Store.load(seedPath), 0);
    }

    public static SchoolServer start(int port, Store store, int wsPort) throws IOException {
        SchoolServer s = new SchoolServer(store);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.im = new ImServer(store, wsPort);
        s.im.start();
        s.im.awaitStart();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getWsPort() {
        return im.getPort();
    }

    public Store store() {
        return store;
    }

    ImServer im() {
        return im;
    }

    String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        try {
            im.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String seed = args.length > 1 ? args[1] : "stubs/seed.json";
        SchoolServer s = start(port, Store.load(seed), port + 1);
        System.out.println("[k12stub] http " + s.baseUrl() + "  ws ws://127.0.0.1:" + s.getWsPort());
    }

    // ---- HTTP plumbing ----
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        try {
            if (FileApi.serves(path)) {
                FileApi.send(this, ex, path);
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            Map<String, String> params = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            Req req = new Req(this, path, params, headers);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/form-data")) Multipart.parse(body, type, req);
            else parseQuery(new String(body, StandardCharsets.UTF_8), params);
            Route route = routes.get(path);
            JsonObject reply = new JsonObject();
            if (route == null) {
                reply(reply, 0, "接口不存在", JsonNull.INSTANCE);
            } else {
                try {
                    Object data;
                    synchronized (store) {
                        data = route.handle(req);
                    }
                    if (data instanceof FeedApi.Page) {
                        send(ex, 200, "text/html; charset=utf-8", ((FeedApi.Page) data).html.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    reply(reply, 1, "ok", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
                } catch (ApiError e) {
                    reply(reply, 0, e.getMessage(), JsonNull.INSTANCE);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject reply = new JsonObject();
            reply(reply, 0, "服务器错误", JsonNull.INSTANCE);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(JsonObject reply, int status, String msg, JsonElement data) {
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        reply.add("data", data);
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
