/*
 * Stand-in for the HTTP client library's reply envelope (android.jiang.com.library): the
 * server's {status, msg, data} as handed to a callback's onFail/onNoData, or as a reply type.
 */
package android.jiang.com.library;

public class ws_ret {
    private int status;
    private String msg;
    private Object data;

    public ws_ret() {
    }

    public ws_ret(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
