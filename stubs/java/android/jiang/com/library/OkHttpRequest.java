/*
 * Stand-in for the HTTP client library's request builder (android.jiang.com.library): collects
 * url, headers, params, a file to upload or a place to download to, and hands them to OkHttpTask.
 */
package android.jiang.com.library;

import android.jiang.com.library.callback.HttpCallBack;
import android.jiang.com.library.listener.NetTaskListener;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequest {

    public static class Builder {
        private String url;
        private int type = OkHttpTask.TYPE_GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private Object tag;
        private String path;
        private String fileName;
        private String file;
        NetTaskListener listener;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder addParams(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder with(NetTaskListener listener) {
            this.listener = listener;
            return this;
        }

        /** The folder a download is saved in. */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /** The name a download is saved under. */
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** The local file that upload sends. */
        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder build() {
            return this;
        }

        public <T> void execute(HttpCallBack<T> callBack) {
            Request.Builder request = newRequest();
            if (type == OkHttpTask.TYPE_POST) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
                }
                request.url(url).post(form.build());
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    query.addQueryParameter(p.getKey(), p.getValue());
                }
                request.url(query.build());
            }
            OkHttpTask.run(request.build(), this, callBack, null);
        }

        /** Posts the file as the multipart part "file", with the params beside it. */
        public <T> void upload(HttpCallBack<T> callBack) {
            File f = new File(file);
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
            for (Map.Entry<String, String> p : params.entrySet()) {
                body.addFormDataPart(p.getKey(), p.getValue());
            }
            OkHttpTask.run(newRequest().url(url).post(body.build()).build(), this, callBack, null);
        }

        /** Saves the body to path/fileName; onSuccess gets the saved file's path. */
        public <T> void downLoad(HttpCallBack<T> callBack) {
            OkHttpTask.run(newRequest().url(url).build(), this, callBack, new File(path, fileName));
        }

        private Request.Builder newRequest() {
            Request.Builder request = new Request.Builder().tag(tag);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) request.header(h.getKey(), h.getValue());
            }
            return request;
        }
    }
}
