/*
 * Adds extra injection, player binding and an intent builder to WeikeAcitivity. Before the
 * parent's onCreate, onCreate makes this instance's notifier current, registers with it and copies
 * weike_key into weikeKey. It then restores the earlier notifier and sets the layout. That fires
 * onViewChanged, which assigns videoView and calls initViews, so the key is in place before the
 * lecture request is built. The static factory here is createIntent.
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

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass AndroidAnnotations uses for WeikeAcitivity:
 * it injects weike_key, binds the player and calls initViews.
 */
public final class WeikeAcitivity_
    extends WeikeAcitivity
    implements HasViews, OnViewChangedListener
{

    public static final String WEIKE_KEY_EXTRA = "weike_key";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers against the current notifier, hence the swap around it and around
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_weike);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so new content rebinds videoView and calls initViews again,
        // which starts a new request.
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

    public static WeikeAcitivity_.IntentBuilder_ createIntent(Context context) {
        return new WeikeAcitivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below ECLAIR, the first Back press calls onBackPressed so the player's full-screen check
        // applies; the event still reaches the parent.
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
        // Binding only; initViews sets up the player later from the response.
        videoView = ((JCVideoPlayerStandard) hasViews.findViewById(R.id.weikeVideo));
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Missing extras or a missing key leave weikeKey unchanged, which is null on a fresh
        // instance.
        if (extras_!= null) {
            if (extras_.containsKey(WEIKE_KEY_EXTRA)) {
                weikeKey = extras_.getString(WEIKE_KEY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes weikeKey only; it does not re-request the lecture.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WeikeAcitivity_.IntentBuilder_>
    {

        /**
         * Each is used only when set; when both are null, the context decides how to start.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WeikeAcitivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Support fragment first, then framework fragment, then an Activity context, then any
            // context. Options are passed only from JELLY_BEAN on for fragments and plain
            // contexts, and the plain-context path drops requestCode.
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
