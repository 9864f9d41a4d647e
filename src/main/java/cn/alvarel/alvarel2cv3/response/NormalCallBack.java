/*
 * Adapts HttpCallBack so that subclasses implement only onSuccess and onFail; redeclaring those
 * two as abstract forces that, and the other four callbacks are left empty.
 */
package cn.alvarel.alvarel2cv3.response;

import android.jiang.com.library.callback.HttpCallBack;
import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class NormalCallBack<Z> extends HttpCallBack<Z> {
    @Override
    public abstract void onSuccess(Z response);

    @Override
    public abstract void onFail(ws_ret error);

    @Override
    public void onBefore() {

    }

    @Override
    public void onAfter() {

    }

    @Override
    public void onFinishResponse(Response response) {

    }

    @Override
    public void onNoData(ws_ret wsRet) {

    }
}
