/*
 * Stand-in for the HTTP client library's task runner (android.jiang.com.library): hands each
 * request to OkHttp, parses the reply with Gson into the callback's type argument and calls the
 * callback's hooks on the main thread.
 */
package android.jiang.com.library;

import android.jiang.com.library.callback.HttpCallBack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpTask {
    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Set<Integer> exitLoginCodes = new HashSet<>();
    private static boolean debug;

    public static void debug(boolean on) {
        debug = on;
    }

    /** HTTP codes that mean the session is over: the request fails with the server's word. */
    public static void exitLoginCode(int... codes) {
        for (int code : codes) {
            exitLoginCodes.add(code);
        }
    }

    /** Cancels the requests tagged with tag. */
    public static void cancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    static <T> void run(final Request request, final OkHttpRequest.Builder builder, final HttpCallBack<T> callBack, final File saveTo) {
        if (debug) Log.d("OkHttpTask", request.method() + " " + request.url());
        callBack.onBefore();
        if (builder.listener != null) builder.listener.showWaiting();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(builder, callBack, null, null, new ws_ret(-1, "网络连接失败,请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (exitLoginCodes.contains(response.code()) || !response.isSuccessful()) {
                        deliver(builder, callBack, response, null, new ws_ret(response.code(), "请求失败(" + response.code() + ")"));
                    } else if (saveTo != null) {
                        save(response, saveTo, callBack);
                        deliver(builder, callBack, response, saveTo.getAbsolutePath(), null);
                    } else {
                        deliver(builder, callBack, response, response.body().string(), null);
                    }
                } catch (IOException e) {
                    deliver(builder, callBack, response, null, new ws_ret(-1, "网络连接失败,请检查网络"));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void save(Response response, File file, final HttpCallBack<T> callBack) throws IOException {
        file.getParentFile().mkdirs();
        final long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    final long percent = done * 100 / total;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onProgress(percent);
                        }
                    });
                }
            }
        } finally {
            out.close();
        }
    }

    private static <T> void deliver(final OkHttpRequest.Builder builder, final HttpCallBack<T> callBack,
                                    final Response response, final String body, final ws_ret error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (builder.listener != null) builder.listener.dismissProgress();
                if (response != null) callBack.onFinishResponse(response);
                if (error != null) {
                    callBack.onFail(error);
                } else {
                    dispatch(callBack, body);
                }
                callBack.onAfter();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void dispatch(HttpCallBack<T> callBack, String body) {
        if (callBack.getResponseType() == String.class) {
            callBack.onSuccess((T) body);
            return;
        }
        JsonObject reply;
        try {
            reply = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            callBack.onFail(new ws_ret(-2, "数据解析失败"));
            return;
        }
        ws_ret ret = gson.fromJson(reply, ws_ret.class);
        if (ret.getStatus() != 1) {
            callBack.onFail(ret);
        } else if (isEmpty(reply.get("data"))) {
            callBack.onNoData(ret);
        } else {
            callBack.onSuccess((T) gson.fromJson(reply, callBack.getResponseType()));
        }
    }

    /** No data: none, an empty list, or an object whose list is empty. */
    private static boolean isEmpty(JsonElement data) {
        if (data == null || data.isJsonNull()) return true;
        if (data.isJsonArray()) return data.getAsJsonArray().size() == 0;
        if (data.isJsonObject() && data.getAsJsonObject().has("list")) {
            JsonElement list = data.getAsJsonObject().get("list");
            return list.isJsonArray() && list.getAsJsonArray().size() == 0;
        }
        return false;
    }
}
