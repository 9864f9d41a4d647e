/*
 * Binds ChildInfoActivity's views, wires the change-avatar view to onChangeAvatarClick and then
 * calls initViews. onCreate registers this instance as the view-change listener, lets the parent
 * load its model, then sets the layout, which triggers onViewChanged. A nested builder created
 * from a framework Fragment launches the screen so that its result returns to that fragment.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChildInfoActivity_
  extends ChildInfoActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this instance's notifier so init_ registers the listener with it, then restores the
    // previous notifier after the parent's onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The parent's onCreate has already loaded personalModel, so the binding that initViews does
    // when this fires finds it.
    setContentView(R.layout.activity_child_info);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies only after the view tree exists, so the lookups in onViewChanged succeed.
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
   * Builds from a framework Fragment and keeps it, so startForResult goes through that fragment.
   */
  public static ChildInfoActivity_.ChildInfoActivityBuilder intentBuilder(Fragment fragment) {
    return new ChildInfoActivity_.ChildInfoActivityBuilder(fragment);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only below ECLAIR is the back key mapped to onBackPressed here; newer platforms call
    // onBackPressed themselves.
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
    schoolText = ((TextView) hasViews.findViewById(R.id._school));
    stuNumText = ((TextView) hasViews.findViewById(R.id._stuNum));
    classText = ((TextView) hasViews.findViewById(R.id._class));
    avatarView = ((SimpleDraweeView) hasViews.findViewById(R.id._picture));
    nameText = ((TextView) hasViews.findViewById(R.id._name));
    // The click target is optional: if the layout lacks it, no listener is set and the avatar
    // cannot be changed from this screen.
    View view_changeImg = hasViews.findViewById(R.id._changeImg);
    if (view_changeImg!= null) {
      view_changeImg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ChildInfoActivity_.this.onChangeAvatarClick();
        }
      });
    }
    // Runs last so bindPersonInfo sees views that are already bound.
    initViews();
  }

  public static class ChildInfoActivityBuilder
      extends ActivityIntentBuilder<ChildInfoActivity_.ChildInfoActivityBuilder> {

    private android.support.v4.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public ChildInfoActivityBuilder(Fragment fragment) {
      super(fragment.getActivity(), ChildInfoActivity_.class);
      // Storing the fragment makes startForResult take the fragment_ branch, so the result is
      // delivered to that fragment's onActivityResult.
      fragment_ = fragment;
    }

    @Override
    public void startForResult(int requestCode) {
      // Checks in this order: support fragment, framework fragment, activity, then plain context;
      // on JELLY_BEAN and up, lastOptions is passed along.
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
