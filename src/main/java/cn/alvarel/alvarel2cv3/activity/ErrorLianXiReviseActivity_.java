/*
 * Connects ErrorLianXiReviseActivity to the AndroidAnnotations runtime. onCreate registers this
 * activity under a temporary notifier, then sets fragment_wrongquestion. The notification from
 * that call binds the state view, the refresh layout and the list, and only then calls initViews.
 * Unlike the other subclasses here, this one injects no extras, so the values callers put in the
 * intent are not copied into fields by this class.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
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

public final class ErrorLianXiReviseActivity_
    extends ErrorLianXiReviseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap limits the listener registration in init_ to this activity's notifier. The
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers binding and initViews, so no view field may be used before
        // this line.
        setContentView(R.layout.fragment_wrongquestion);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the views are bound however the content is set.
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

    public static ErrorLianXiReviseActivity_.IntentBuilder_ intent(Context context) {
        return new ErrorLianXiReviseActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The literal 5 is the API level of ECLAIR, so this is the same pre-ECLAIR back-key
        // handling the other subclasses write with the named constant.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts require the refresh layout, list and state view at these ids in
        // fragment_wrongquestion.
        multiStateView = ((MultiStateView) hasViews.findViewById(R.id.multiStateView));
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.mWrongQuestionRefresh));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.mRecycleWrong));
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ErrorLianXiReviseActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ErrorLianXiReviseActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // With no fragment fields, only an Activity context receives the result. Any other
            // Context starts the screen without one, and launch options are used from JELLY_BEAN
            // on.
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
