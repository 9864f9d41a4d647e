/*
 * onCreate makes this activity's notifier current only for init_ and super.onCreate, so the
 * registration in init_ lands on it. It then restores the previous notifier and sets the layout.
 * Each setContentView overload fires notifyViewChanged, which runs onViewChanged: the four views
 * are looked up, the 我要请假 click is wired when its view exists, and initViews runs. The first
 * refresh and the EventBus registration therefore always come after the layout. IntentBuilder_
 * passes lastOptions on every start path.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass AndroidAnnotations uses for QingjiaIndexActivity: binds the list views, wires the
 * 我要请假 click, then calls initViews.
 */
public final class QingjiaIndexActivity_ extends QingjiaIndexActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Ignores the bundle and only registers the listener, which must happen before the layout
        // is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored; notification goes through the
        // onViewChangedNotifier_ field, so it still reaches this activity.
        setContentView(R.layout.activity_qingjia_index);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static QingjiaIndexActivity_.IntentBuilder_ intent(Context context) {
        return new QingjiaIndexActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four lookups come before initViews, which uses recyclerView, refreshLayout and
        // mStateView at once. A missing id leaves its field null.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.mRecycleQingjia));
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.mRefreshQingjia));
        woyaoTextView = ((TextView) hasViews.findViewById(R.id.woyaoqingjia));
        mStateView = ((MultiStateView) hasViews.findViewById(R.id.mStateViewQingjia));
        if (woyaoTextView != null) {
            woyaoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QingjiaIndexActivity_.this.onApplyClick();
                }
            });
        }
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<QingjiaIndexActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, QingjiaIndexActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // An Activity context gets the result through ActivityCompat; any other context only
            // starts the intent, with the same options.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
