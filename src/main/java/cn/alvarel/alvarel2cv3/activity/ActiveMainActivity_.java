/*
 * Connects ActiveMainActivity to the AndroidAnnotations runtime. onCreate registers this object
 * under its own notifier and copies the extras into fields before the base onCreate runs, then
 * sets the layout. Every setContentView overload fires that notifier, and onViewChanged then looks
 * up the four text views and only after that calls initViews. The order matters: extras first,
 * views second, initViews last, so the request is sent with the injected ids. IntentBuilder_
 * starts this class, and its three key constants name the extras.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

/**
 * Subclass AndroidAnnotations uses for ActiveMainActivity:
 * it injects the extras, binds the views and calls initViews.
 */
public final class ActiveMainActivity_
    extends ActiveMainActivity
    implements HasViews, OnViewChangedListener
{

    public static final String ACTIVITY_ID_EXTRA = "activity_id";
    public static final String CLASS_ID_EXTRA = "class_id";
    public static final String TYPE_NAME_EXTRA = "type_name";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the listener
        // registered in init_ attaches to this activity's notifier. The previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored triggers notifyViewChanged, which
        // binds the views and calls initViews. By this point the extras are already injected.
        setContentView(R.layout.activity_active_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Without this notification the @ViewById fields would stay null and initViews would never
        // run, whichever overload the layout is set through.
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

    public static ActiveMainActivity_.IntentBuilder_ intent(Context context) {
        return new ActiveMainActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below ECLAIR the back key is routed to onBackPressed here. On newer platforms the
        // framework does this itself.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must name a TextView in activity_active_main, otherwise the cast throws.
        titleText = ((TextView) hasViews.findViewById(R.id.tvActiveTitle));
        typeText = ((TextView) hasViews.findViewById(R.id.tvActiveType));
        timeText = ((TextView) hasViews.findViewById(R.id.tvActiveTime));
        contentText = ((TextView) hasViews.findViewById(R.id.tvActiveContent));
        // initViews runs on every setContentView call, so setting the layout again would send the
        // detail request again.
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A key absent from the bundle leaves its field unchanged, which is 0 or null on first
        // creation.
        if (extras_!= null) {
            if (extras_.containsKey(ACTIVITY_ID_EXTRA)) {
                activityId = extras_.getInt(ACTIVITY_ID_EXTRA);
            }
            if (extras_.containsKey(CLASS_ID_EXTRA)) {
                classId = extras_.getInt(CLASS_ID_EXTRA);
            }
            if (extras_.containsKey(TYPE_NAME_EXTRA)) {
                typeName = extras_.getString(TYPE_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reading the extras again keeps the fields in step with a replacement intent, but the
        // detail request is not repeated.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActiveMainActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActiveMainActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then an Activity
            // context. A plain Context cannot receive a result, so it only starts the activity and
            // the requestCode is lost. Launch options are passed only from JELLY_BEAN on.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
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
