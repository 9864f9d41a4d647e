/*
 * Subclass of PhotoPagerActivity that binds its views and is launched through an intent builder.
 * onCreate registers this activity with its own OnViewChangedNotifier while the base onCreate
 * runs, then sets the photo layout. Every setContentView variant notifies the holder, which calls
 * onViewChanged to look up the pager and indicator and run setupViews. PhotoPagerIntentBuilder
 * targets this class, so callers launch the subclass rather than the base activity.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.widget.HackyViewPager;
import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoPagerActivity_ extends PhotoPagerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier holder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The holder is the current notifier only around the base onCreate, so that registerHolder
        // attaches this listener to it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(holder);
        registerHolder((savedInstanceState));
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHolder);
        // Setting the layout after super.onCreate means setupViews, reached through onViewChanged,
        // runs only once the base creation has finished.
        setContentView(R.layout.activity_photoview);
    }

    private void registerHolder(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        holder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        holder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        holder.notifyViewChanged(this);
    }

    public static PhotoPagerIntentBuilder builder(Context context) {
        return new PhotoPagerIntentBuilder(context);
    }

    // Called once the content view is available: binds the views and runs the setup
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be assigned here before setupViews, which dereferences them.
        photoViewPager = (HackyViewPager) hasViews.findViewById(R.id.photo_view_pager);
        indicator = (TextView) hasViews.findViewById(R.id.indicator);
        setupViews();
    }

    public static class PhotoPagerIntentBuilder
            extends ActivityIntentBuilder<PhotoPagerIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public PhotoPagerIntentBuilder(Context context) {
            super(context, PhotoPagerActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // The launch target is chosen in order: support fragment, then framework fragment,
            // then the context itself. Launch options are passed to the framework fragment only
            // from Jelly Bean on.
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
                    // A context that is not an Activity cannot receive a result, so it falls back
                    // to a plain startActivity and the request code is dropped.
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
