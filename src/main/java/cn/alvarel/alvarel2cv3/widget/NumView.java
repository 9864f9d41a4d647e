/*
 * Draws its circles under the normal text: onDraw paints the circles first and then calls the
 * TextView drawing, so the number appears on top. The setters for the colours and the ring flag
 * call invalidate so the view redraws. setNumText is plain setText, which already triggers a
 * redraw.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Centered number on a filled circle (inner colour). With needOuter the circle gets a ring in the
 * outer colour. Both colours start transparent.
 */
public class NumView extends AppCompatTextView {

    /**
     * One paint serves both circles; only its colour changes between them.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int innerBg = Color.TRANSPARENT;
    private int outerBg = Color.TRANSPARENT;
    private boolean needOuter;

    public NumView(Context context) {
        this(context, null);
    }

    public NumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNumText(String text) {
        setText(text);
    }

    public void setNeedOuter(boolean needOuter) {
        this.needOuter = needOuter;
        invalidate();
    }

    public void setInnerBg(int color) {
        innerBg = color;
        invalidate();
    }

    public void setOuterBg(int color) {
        outerBg = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, so a view of 48 by 40 px gives 20.
        float radius = Math.min(cx, cy);
        if (needOuter) {
            paint.setColor(outerBg);
            canvas.drawCircle(cx, cy, radius, paint);
            // The inner circle shrinks by one dp in pixels, leaving a ring 1 dp wide. At density
            // 3, a radius of 60 becomes 57.
            radius -= getResources().getDisplayMetrics().density;
        }
        paint.setColor(innerBg);
        canvas.drawCircle(cx, cy, radius, paint);
        // The text is drawn after the circles so the number stays visible.
        super.onDraw(canvas);
    }
}
