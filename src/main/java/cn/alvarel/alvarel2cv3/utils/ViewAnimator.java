/*
 * Animates a view's height for show and hide effects over 500 ms each. expand measures the view's
 * full height at its parent's width, starts it at height 0 and grows it on every frame. collapse
 * shrinks it from its current measured height and hides it at the end. Both change layout params
 * and request a layout on each frame, which is why willChangeBounds returns true.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimator {
    public static void expand(final View v) {
        // Measured at the parent's width, with no limit on the height, as its content wraps.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The parent must already be laid out, since its width sets the measure; a parent of width
        // 0 gives a height measured at 0 width.
        final int targetHeight = v.getMeasuredHeight();
        // The height is set to 0 before the view becomes visible, so the first frame does not
        // flash at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows linearly, so a target of 200 is at 50 px when a quarter of the time has
                // passed. The last frame switches to WRAP_CONTENT so later content changes still
                // resize the view.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // The start height is the current measured height, so the view must have been measured,
        // for example by being laid out and shown.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view instead of setting the height to 0; the height
                // from the frame before it remains, and expand resets it to 0 anyway.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Subtracting the truncated share keeps the height a whole number: from 200
                    // px, halfway through leaves 200 - 100 = 100 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }
}
