/*
 * Event sent over EventBus: an int code for the kind of event and a Bundle of data.
 */
package cn.alvarel.alvarel2cv3.event;

import android.os.Bundle;

/**
 * EventBus 消息: code 表示事件类型, bundle 携带数据(没有数据时为空 Bundle, 不为 null)
 */
public class MessageEvent {

    private int code;
    private Bundle bundle;

    public MessageEvent(int code) {
        this(code, new Bundle());
    }

    public MessageEvent(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    /**
     * getType and getData return the same fields as getCode and getBundle.
     */
    public int getType() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Bundle getData() {
        return bundle;
    }
}
