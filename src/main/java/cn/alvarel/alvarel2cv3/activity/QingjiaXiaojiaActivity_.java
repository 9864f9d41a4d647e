/*
 * Adds view binding and an intent builder to QingjiaXiaojiaActivity. onCreate registers this
 * instance with its own OnViewChangedNotifier, runs the parent's onCreate, then sets the layout.
 * That setContentView call fires onViewChanged, which assigns beginView and endView, sends clicks
 * on the end-time row and rightMenu to onViewClick through one shared listener, and finally calls
 * initViews. No extras are read here, so every input the screen needs comes from the parent.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass AndroidAnnotations uses for QingjiaXiaojiaActivity: binds the two time views, routes
 * the end-time row and the toolbar's rightMenu to onViewClick, then calls initViews.
 */
public final class QingjiaXiaojiaActivity_ extends QingjiaXiaojiaActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to whichever notifier is current, so this
        // instance's notifier is swapped in first. The previous one is put back after
        // super.onCreate, before any view exists.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_qingjia_xiaojia);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each layout change rebinds the fields,
        // re-attaches the listeners and calls initViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static QingjiaXiaojiaActivity_.IntentBuilder_ intent(Context context) {
        return new QingjiaXiaojiaActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        beginView = ((TextView) hasViews.findViewById(R.id.tvKaishijian));
        endView = ((TextView) hasViews.findViewById(R.id.tvJieshujian));
        View.OnClickListener onViewClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QingjiaXiaojiaActivity_.this.onViewClick(view);
            }
        };
        View view_rlXiaojiaJieshu = hasViews.findViewById(R.id.rlXiaojiaJieshu);
        // A layout without this id simply gets no listener instead of failing.
        if (view_rlXiaojiaJieshu != null) {
            view_rlXiaojiaJieshu.setOnClickListener(onViewClick);
        }
        View view_rightMenu = hasViews.findViewById(R.id.rightMenu);
        if (view_rightMenu != null) {
            view_rightMenu.setOnClickListener(onViewClick);
        }
        // Runs last so initViews can rely on beginView and endView being assigned.
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<QingjiaXiaojiaActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, QingjiaXiaojiaActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context can receive a result; any other context starts the screen
            // with startActivity, dropping requestCode.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
