/*
 * Shows one image scaled to fit entirely inside the view while keeping its aspect ratio. The scale
 * type is set once in the constructor, and setImageUri parses a string and hands it to Fresco's
 * loader.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view of one photo page: loads the uri through Fresco and fits the whole image in the
 * view.
 */
public class PhotoView extends SimpleDraweeView {

    public PhotoView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    public void setImageUri(String uri) {
        setImageURI(Uri.parse(uri));
    }
}
