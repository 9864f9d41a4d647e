/*
 * Base for plain activities. It registers each instance in AppActivityStack for its lifetime,
 * reports page and session events to the analytics agent on resume and pause, and keeps one
 * reusable progress dialog.
 */
package cn.alvarel.alvarel2cv3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.jiang.com.library.listener.NetTaskListener;
import android.os.Bundle;
import android.view.View;

import cn.alvarel.alvarel2cv3.wuxi.R;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements NetTaskListener {

    public ProgressDialog progressDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed here and popped in onDestroy, so finishAllActivities can reach every open
        // subclass.
        AppActivityStack.getInstance().pushActivity(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        AppActivityStack.getInstance().popActivity(this);
    }

    /** Plain View, as the AndroidAnnotations 3.3 HasViews of the generated subclasses declares it. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public void showProgress(String title, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Keeps only one dialog, dismissing any previous one first. The dialog is indeterminate
        // and not cancelable when created, then made cancelable by the back key but not by taps
        // outside it.
        progressDialog = ProgressDialog.show(this,
                title,
                message,
                true,
                false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showWaiting() {
        showProgress("", getString(R.string.action_waiting));
    }

    @Override protected void onResume() {
        super.onResume();
        // The page name is the runtime subclass's simple name, and onPause ends that same name, so
        // each start has a matching end.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
