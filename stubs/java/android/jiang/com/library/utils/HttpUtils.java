/*
 * Stand-in for the HTTP client library's text helper (android.jiang.com.library).
 */
package android.jiang.com.library.utils;

public class HttpUtils {

    /** The text as it is, or "" for none. */
    public static String getAllContent(String content) {
        return content == null ? "" : content;
    }
}
