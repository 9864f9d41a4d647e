/*
 * Base for fragments that need the same progress dialog and retry handling as the activities.
 * showProgress keeps a single dialog, and showWaiting shows it with the shared waiting text.
 * bindErrorRetry and bindEmptyRetry turn the error and empty panels of a MultiStateView into
 * tap-to-refresh targets. Page start and end are reported to the analytics agent on resume and
 * pause.
 */
package cn.alvarel.alvarel2cv3;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.jiang.com.library.listener.NetTaskListener;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements NetTaskListener {

    public ProgressDialog progressDialog;

    public void showProgress(String title, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Built on getActivity(), so it must be called while the fragment is attached.
        progressDialog = ProgressDialog.show(getActivity(),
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
        // getString also needs the fragment to be attached.
        showProgress("", getString(R.string.action_waiting));
    }

    public void showWaitingMessage(String message) {
        showProgress("", message);
    }

    /**
     * The state view must hold a LinearLayout with id error_root_layout. A tap first switches back
     * to CONTENT so the refresh layout is visible, then calls layout.autoRefresh().
     */
    public void bindErrorRetry(final MaterialRefreshLayout layout, final MultiStateView multiStateView) {
        LinearLayout errorRootLayout = (LinearLayout) multiStateView.findViewById(R.id.error_root_layout);
        errorRootLayout.setClickable(true);
        errorRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                layout.autoRefresh();
            }
        });
    }

    /**
     * Empty-panel counterpart of bindErrorRetry, using empty_root_layout. A tap shows CONTENT
     * first so the refresh indicator is visible, then starts autoRefresh.
     */
    public void bindEmptyRetry(final MaterialRefreshLayout layout, final MultiStateView multiStateView) {
        LinearLayout errorRootLayout = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        errorRootLayout.setClickable(true);
        errorRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                layout.autoRefresh();
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // Tracks the page by the runtime subclass's simple name, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
