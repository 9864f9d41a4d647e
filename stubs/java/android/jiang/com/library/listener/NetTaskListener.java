/*
 * Stand-in for the HTTP client library's screen hook (android.jiang.com.library): a request
 * built `with(screen)` shows the screen's waiting dialog while it runs.
 */
package android.jiang.com.library.listener;

public interface NetTaskListener {
    void showWaiting();

    void dismissProgress();
}
