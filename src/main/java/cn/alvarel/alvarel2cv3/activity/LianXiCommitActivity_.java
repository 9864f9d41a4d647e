/*
 * Wires LianXiCommitActivity to its layout and provides an intent builder for starting it.
 * onCreate registers this object with its own notifier, active only while the superclass onCreate
 * runs, and then sets the activity_lian_xi_commit layout. That triggers onViewChanged, which binds
 * commitButton and exerciseDetailList, hooks the button to onCommitClick and calls initViews.
 * IntentBuilder_ starts the screen for a result from a support fragment, a framework fragment or
 * the context, in that order of preference.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianXiCommitActivity_ extends LianXiCommitActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewStateHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(viewStateHelper);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
        // Runs after the previous notifier is restored. It still reaches onViewChanged because
        // this object joined viewStateHelper earlier, in injectExtras.
        setContentView(R.layout.activity_lian_xi_commit);
    }

    private void injectExtras(Bundle extras) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewStateHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewStateHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewStateHelper.notifyViewChanged(this);
    }

    public static LianXiCommitActivity_.IntentBuilder_ intent(Context context) {
        return new LianXiCommitActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Below SDK level 5, the first Back press is also sent to onBackPressed. super.onKeyDown
        // still runs on every level.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        commitButton = (TextView) hasViews.findViewById(R.id.btnEXCommit);
        exerciseDetailList = (RecyclerView) hasViews.findViewById(R.id.rlvExDetail);
        // The click listener is attached only when the layout contains btnEXCommit; initViews runs
        // either way.
        if (commitButton != null) {
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LianXiCommitActivity_.this.onCommitClick(view);
                }
            });
        }
        initViews();
    }

    /**
     * Fluent builder returned by intent(context) that targets LianXiCommitActivity_; the fragment
     * fields, when set, decide who receives the result.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<LianXiCommitActivity_.IntentBuilder_> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, LianXiCommitActivity_.class);
        }

        /**
         * Prefers supportFragment, then fragment, then the context. lastOptions is passed to a
         * framework fragment or a plain context only on SDK 16 and above, where the overloads that
         * take options exist. A context that is not an Activity falls back to startActivity, so
         * requestCode is ignored and no result comes back. For example, a service context simply
         * launches the screen.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    if (Build.VERSION.SDK_INT >= 16) {
                        context.startActivity(intent, lastOptions);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        }
    }
}
