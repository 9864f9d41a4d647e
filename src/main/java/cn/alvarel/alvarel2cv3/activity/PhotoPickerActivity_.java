/*
 * Subclass of PhotoPickerActivity that binds its views and click handlers and offers an intent
 * builder for launching it. onCreate installs this activity's notifier only while the base
 * onCreate runs. Base setup, such as reading the extras and creating the album list, therefore
 * happens before the layout is set. Each setContentView variant then tells the notifier, which
 * calls onViewChanged to fill the view fields, attach the click handlers and run setupViews.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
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

public final class PhotoPickerActivity_ extends PhotoPickerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier holder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this holder makes registerHolder attach this listener to it, and the
        // previous notifier is restored right after the base onCreate.
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier
                .replaceNotifier(holder);
        registerHolder((savedInstanceState));
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier
                .replaceNotifier(previousHolder);
        // The layout is set only after the base onCreate, so directories and cameraHelper exist
        // when setupViews runs from onViewChanged.
        setContentView(R.layout.activity_photo_picker);
    }

    private void registerHolder(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies the holder only after the layout is in place, so the
     * lookups in onViewChanged can find their views.
     */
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

    public static PhotoPickerIntentBuilder builder(Context context) {
        return new PhotoPickerIntentBuilder(context);
    }

    /**
     * Same builder as builder(context), under another name.
     */
    public static PhotoPickerIntentBuilder intent(Context context) {
        return builder(context);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Below API level 5 the platform does not route the back key to onBackPressed, so a first
        // back press, not a repeat, is sent there here. The event still goes to super in every
        // case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Called once the content view is available: binds the views and click handlers, then runs the setup
    @Override
    public void onViewChanged(HasViews hasViews) {
        photoList = (RecyclerView) hasViews.findViewById(R.id.rv_photos);
        albumTextView = (TextView) hasViews.findViewById(R.id.tv_album_ar);
        previewTextView = (TextView) hasViews.findViewById(R.id.tv_preview);
        // A click listener is attached only when the view exists in the layout. Both views route
        // to onAlbumOrPreviewClick, which switches on the view id.
        if (albumTextView != null) {
            albumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoPickerActivity_.this.onAlbumOrPreviewClick(view);
                }
            });
        }
        if (previewTextView != null) {
            previewTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoPickerActivity_.this.onAlbumOrPreviewClick(view);
                }
            });
        }
        // setupViews comes last, because it configures photoList, which must already be assigned.
        setupViews();
    }

    public static class PhotoPickerIntentBuilder
            extends ActivityIntentBuilder<PhotoPickerIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public PhotoPickerIntentBuilder(Context context) {
            super(context, PhotoPickerActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // The launch target is picked in this order: support fragment, framework fragment,
            // Activity context, then plain context. Only the plain context cannot deliver a
            // result. Launch options reach the framework fragment and the plain context only on
            // Jelly Bean and later.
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
