/*
 * Binds LauncherActivity's view and starts it. While the superclass onCreate runs, this class's
 * notifier is installed and this object registers with it, and the previous notifier is restored
 * afterward. When the superclass then sets its layout, the notifier calls onViewChanged, which
 * looks up splashLayout and runs startup.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LauncherActivity_ extends LauncherActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewStateHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(viewStateHelper);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned before startup runs, because the toast calls in its network callbacks use this
        // view as their anchor.
        splashLayout = (RelativeLayout) hasViews.findViewById(R.id.splash);
        startup();
    }

}
