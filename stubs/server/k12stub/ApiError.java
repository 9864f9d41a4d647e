package k12stub;

/** A failed call: the server answers {"status":0,"msg":<message>,"data":null}. */
public class ApiError extends RuntimeException {
    public static final String EXPIRED = "登录已过期,请重新登录";

    public ApiError(String msg) {
        super(msg);
    }
}
