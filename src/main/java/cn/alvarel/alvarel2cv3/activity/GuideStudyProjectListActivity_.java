/*
 * Wraps the project list activity so that, once its layout is set, the refresh layout, the
 * multi-state view and the recycler view are looked up by id and stored in the superclass fields
 * before the superclass's setupViews runs. onCreate registers this object on its own notifier,
 * runs the superclass onCreate and then sets the layout. Every setContentView variant fires the
 * notifier, which calls onViewChanged. The static intent method returns a builder that starts this
 * activity from a fragment, an activity or any other context.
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

import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideStudyProjectListActivity_ extends GuideStudyProjectListActivity
        implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier: onViewChanged is registered on it in onCreate, and it fires after
     * each setContentView.
     */
    private final OnViewChangedNotifier injectHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped for this instance's one so that the registration in
        // initInjection lands here; the previous notifier is put back after the superclass
        // onCreate.
        OnViewChangedNotifier previousInjectHelper = OnViewChangedNotifier.replaceNotifier(injectHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjectHelper);
        // The layout is set only after super.onCreate, so the view fields are filled and
        // setupViews runs once the superclass's own onCreate has finished.
        setContentView(R.layout.activity_guidestudy_projectlist);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectHelper.notifyViewChanged(this);
    }

    public static GuideStudyProjectListActivity_.IntentBuilder intent(Context context) {
        return new GuideStudyProjectListActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, key code 4 pressed without repeat calls onBackPressed directly; on
        // every level the event still goes on to the superclass handler.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case 4:
                    if (event.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view type declared for that id in the layout, or a
        // ClassCastException is thrown here.
        refreshLayout = (MaterialRefreshLayout) hasViews.findViewById(R.id.mGuideStudyListRefresh);
        multiStateView = (MultiStateView) hasViews.findViewById(R.id.multiStateView);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.mListRecycle);
        // setupViews is called only after all three fields are assigned.
        setupViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<GuideStudyProjectListActivity_.IntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, GuideStudyProjectListActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    }
}
