/*
 * Stand-in for the HTTP client library's callback (android.jiang.com.library). Its type argument
 * is the type the reply is parsed into (String: the body as it is). Hooks run on the main thread.
 */
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class HttpCallBack<T> {

    public abstract void onSuccess(T response);

    public abstract void onFail(ws_ret error);

    public void onBefore() {
    }

    public void onAfter() {
    }

    public void onFinishResponse(Response response) {
    }

    public void onNoData(ws_ret wsRet) {
    }

    public void onProgress(long progress) {
    }

    /** The type argument given where the callback is written, String when none is. */
    public Type getResponseType() {
        Class<?> c = getClass();
        while (c != null && c != HttpCallBack.class) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
            c = c.getSuperclass();
        }
        return String.class;
    }
}
