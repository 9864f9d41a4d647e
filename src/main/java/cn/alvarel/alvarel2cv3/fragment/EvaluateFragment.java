/*
 * Shows one evaluation detail page for the signed-in student in a WebView, picking one of four
 * server pages from the action argument. newInstance stores the task id and action as arguments.
 * onCreate reads them back together with the student id from Utils.getPersonal and builds the url.
 * onActivityCreated enables JavaScript, starts the load and switches stateView to content once
 * progress reaches 100. onCreate must run before onActivityCreated, because the load uses the url
 * that onCreate stores.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_evaluate)
public class EvaluateFragment extends BaseFragment {

    @ViewById(R.id.evaluate_detail)
    WebView detailWebView;

    @ViewById(R.id.multiStateView)
    MultiStateView stateView;

    private int studentId = 807;

    private String url;

    private String baseUrl = "http://cloud.example";

    private String taskId;

    private String action;

    /**
     * Returns the EvaluateFragment_ subclass rather than this class, because that subclass assigns
     * detailWebView and stateView. The keys "task_id" and "action" must match the ones onCreate
     * reads.
     */
    public static EvaluateFragment_ newInstance(String taskId, String action) {
        EvaluateFragment_ fragment = new EvaluateFragment_();
        Bundle args = new Bundle();
        args.putString("task_id", taskId);
        args.putString("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentId = Utils.getPersonal(getActivity()).getDetails().getStudent_id();
        taskId = getArguments().getString("task_id");
        action = getArguments().getString("action");
        // action must be non-null, since a switch on a null String throws NullPointerException.
        // Values other than "0" to "3" leave url unset. Example: action "1", studentId 5 and
        // taskId "9" give the API base plus
        // "app/evaluate/evaluate/myself_info?student_id=5&task_id=9".
        switch (action) {
            case "0":
                url = HttpRequest.getApiBaseUrl(getActivity()) + "app/evaluate/evaluate/parent_info?student_id=" + studentId + "&task_id=" + taskId;
                break;
            case "1":
                url = HttpRequest.getApiBaseUrl(getActivity()) + "app/evaluate/evaluate/myself_info?student_id=" + studentId + "&task_id=" + taskId;
                break;
            case "2":
                url = HttpRequest.getApiBaseUrl(getActivity()) + "app/evaluate/evaluate/students_info?student_id=" + studentId + "&task_id=" + taskId;
                break;
            case "3":
                url = HttpRequest.getApiBaseUrl(getActivity()) + "app/evaluate/evaluate/teacher_info?student_id=" + studentId + "&task_id=" + taskId;
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        detailWebView.loadUrl(url);
        detailWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a progress of exactly 100 moves stateView to content; lower progress values
                // leave it unchanged.
                if (newProgress == 100) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the superclass tears the view down, so detailWebView
        // must not be used after this call.
        detailWebView.destroy();
        super.onDestroyView();
    }

}
