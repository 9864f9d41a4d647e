/*
 * Base for AppCompat activities that share one frame layout. onCreate installs activity_base, and
 * the overridden setContentView inflates a subclass layout into the frame's root_layout instead of
 * replacing the frame. The toolbar's navigation icon triggers onBackPressed, and its right menu
 * calls the overridable onRightMenuClick. Each instance is tracked in AppActivityStack from create
 * to destroy, and the class keeps one progress dialog plus the same retry helpers as BaseFragment.
 */
package cn.alvarel.alvarel2cv3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.jiang.com.library.listener.NetTaskListener;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.widget.IconTextView;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;

public class BaseToolbarActivity extends AppCompatActivity implements NetTaskListener {
    public LinearLayout rootLayout;
    public TextView titleView;
    public ProgressDialog progressDialog;
    public IconTextView rightMenu;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly because this class's setContentView is overridden to add into
        // root_layout, which does not exist until this frame is set.
        super.setContentView(R.layout.activity_base);
        AppActivityStack.getInstance().pushActivity(this);
        // Runs before the subclass's onCreate continues, so a later setContentView finds the
        // toolbar and root_layout already in place.
        initToolbar(true);
    }

    public void initToolbar(boolean showtoolbar) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            // The action bar's own title is hidden; setTitleText writes into the frame's title
            // TextView instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onBackPressed();
                }
            });
            // rightMenu is assigned only when the frame contains a toolbar.
            rightMenu = (IconTextView) findViewById(R.id.rightMenu);
            rightMenu.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onRightMenuClick();
                }
            });
        }
        // A subclass can call initToolbar(false) again later to hide the toolbar.
        if (showtoolbar) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the layout's root LayoutParams are dropped and
        // setContentViewSelf applies MATCH_PARENT on both axes.
        View child = View.inflate(this, layoutResID, null);
        setContentViewSelf(child);
    }

    public void setContentViewSelf(View view) {
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // If the frame has no root_layout, the view is not added and nothing is reported.
        if (null != rootLayout) {
            rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected void onDestroy() {
        // Pops the activity and dismisses the dialog before super.onDestroy, so a showing dialog
        // does not outlive its window.
        AppActivityStack.getInstance().popActivity(this);
        dismissProgress();
        super.onDestroy();
    }

    public void setTitleText(String title) {
        // Looked up again on each call from the frame's title view.
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }

    /**
     * Does nothing by default; subclasses override it to react to the right menu icon.
     */
    public void onRightMenuClick() {

    }

    @Override public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Same single-dialog behaviour as in BaseActivity: the previous dialog is dismissed, and the
     * new one can be cancelled by the back key but not by taps outside it.
     */
    public void showProgress(String title, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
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

    public void showWaitingMessage(String message) {
        showProgress("", message);
    }

    /**
     * The state view must hold a LinearLayout with id error_root_layout. A tap shows CONTENT, then
     * calls layout.autoRefresh().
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
     * Empty-panel counterpart of bindErrorRetry, using empty_root_layout; a tap shows CONTENT,
     * then starts autoRefresh.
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

}
