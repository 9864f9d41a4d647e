/*
 * Wires up MeFragment's views and clicks. onCreate registers this object on its own notifier, and
 * onCreateView inflates fragment_home_me when the parent returns no view. onViewCreated triggers
 * onViewChanged, which binds avatarView, nameText and phoneText, attaches the four click handlers
 * and finally calls initViews. findViewById looks only inside contentView_, which onDestroyView
 * clears, so it returns null before the view exists and after it is destroyed.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeFragment_
    extends MeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in injectDependencies goes to whichever notifier is current, so this
        // fragment's notifier is swapped in around it and the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent is kept; otherwise the layout is inflated without
        // attaching, because the fragment manager adds the returned view to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home_me, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent call so that findViewById stops returning views from a
        // destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        avatarView = ((SimpleDraweeView) hasViews.findViewById(R.id.meAvatar));
        nameText = ((TextView) hasViews.findViewById(R.id.meName));
        phoneText = ((TextView) hasViews.findViewById(R.id.mePhone));
        {
            // Each click target is optional: if its id is missing from the layout, no listener is
            // set and that button does nothing.
            View view = hasViews.findViewById(R.id.meChildInfo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.onChildInfoClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.meChangePhone);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.onChangePhoneClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.meQingjia);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.onQingjiaClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.meLogout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.onLogoutClick();
                    }
                });
            }
        }
        // initViews runs last because it writes to nameText and phoneText, which must already be
        // bound above.
        initViews();
    }

}
