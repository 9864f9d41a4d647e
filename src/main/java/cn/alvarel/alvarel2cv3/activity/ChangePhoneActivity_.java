/*
 * Binds the layout's views into ChangePhoneActivity's fields and then runs its initViews. onCreate
 * registers this instance as the view-change listener, lets the parent create itself, then sets
 * the content view. Every setContentView overload notifies the listener, and its onViewChanged
 * does the view lookups. A nested builder launches the screen for a result from an activity, a
 * fragment or a plain context.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.widget.ProgressView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePhoneActivity_
  extends ChangePhoneActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped for this instance's own one so that init_ registers the
    // listener with it. The previous notifier is restored after the parent's onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the content view last fires onViewChanged, so the parent's views are bound only
    // after its own onCreate has run.
    setContentView(R.layout.activity_change_phone);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies only after the view tree exists, so findViewById in onViewChanged can
    // find the views.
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

  /**
   * Callers should pass an Activity so that startForResult can deliver a result to it.
   */
  public static ChangePhoneActivity_.ChangePhoneActivityBuilder intentBuilder(Context context) {
    return new ChangePhoneActivity_.ChangePhoneActivityBuilder(context);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only below ECLAIR is the back key mapped to onBackPressed here; newer platforms call
    // onBackPressed themselves. Both routes end in the parent's finishWithPhone("").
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
    // All fields are assigned before initViews because initViews and showStep use okButton,
    // stateView and the inputs directly.
    errorText = ((AppCompatTextView) hasViews.findViewById(R.id.change_phone_error));
    codeButton = ((TextView) hasViews.findViewById(R.id.change_passwd_count));
    valueInput = ((AppCompatEditText) hasViews.findViewById(R.id.change_phone_value));
    okButton = ((Button) hasViews.findViewById(R.id.change_phone_ok));
    codeInput = ((AppCompatEditText) hasViews.findViewById(R.id.change_phone_code));
    stateView = ((ProgressView) hasViews.findViewById(R.id.change_phone_state));
    tipText = ((TextView) hasViews.findViewById(R.id.change_phone_tip));
    codeLayout = ((RelativeLayout) hasViews.findViewById(R.id.change_phone_root_code));
    initViews();
  }

  public static class ChangePhoneActivityBuilder
      extends ActivityIntentBuilder<ChangePhoneActivity_.ChangePhoneActivityBuilder> {

    private android.support.v4.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public ChangePhoneActivityBuilder(Context context) {
      super(context, ChangePhoneActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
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
