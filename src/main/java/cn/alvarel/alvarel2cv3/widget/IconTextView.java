/*
 * Passes all three constructors straight to AppCompatTextView and adds nothing else, so the glyphs
 * only show if the view's typeface, set from outside, contains them.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView for the icon glyph strings (R.string.icon_*). It draws them with the view's
 * typeface.
 */
public class IconTextView extends AppCompatTextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
