/*
 * Hands out letter avatar drawables from factories that fix the border. The shared instance has a
 * transparent, zero-width border. Each Builder makes a new factory with its own colour and width
 * and leaves the shared one unchanged. createDrawable returns a new LetterDrawable that copies the
 * factory's border values, so avatars already made keep their border. The drawable sizes
 * everything from its bounds at draw time.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Makes letter avatars: a filled circle with a border ring and a white letter in the middle.
 * getInstance().newBuilder().setBorderColor(..).setBorderWidth(..).build() gives a factory with
 * that border; createDrawable(letter, color) then makes one avatar.
 */
public class AvatarDrawableFactory {

    /**
     * With a zero border width, the fill circle covers the whole border circle, so no ring shows.
     */
    private static AvatarDrawableFactory instance = new AvatarDrawableFactory(Color.TRANSPARENT, 0);

    private int borderColor;
    private int borderWidth;

    private AvatarDrawableFactory(int borderColor, int borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    public static AvatarDrawableFactory getInstance() {
        return instance;
    }

    /**
     * The builder starts from transparent and zero, not from this factory's values.
     */
    public Builder newBuilder() {
        return new Builder();
    }

    /**
     * The string is drawn in full at the centre; it is not cut to one character.
     */
    public Drawable createDrawable(String letter, int color) {
        return new LetterDrawable(letter, color, borderColor, borderWidth);
    }

    public static class Builder {
        private int borderColor = Color.TRANSPARENT;
        private int borderWidth;

        public Builder setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public Builder setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public AvatarDrawableFactory build() {
            return new AvatarDrawableFactory(borderColor, borderWidth);
        }
    }

    private static class LetterDrawable extends Drawable {
        private String letter;
        private int color;
        private int borderColor;
        private int borderWidth;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String letter, int color, int borderColor, int borderWidth) {
            this.letter = letter;
            this.color = color;
            this.borderColor = borderColor;
            this.borderWidth = borderWidth;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            // The radius is half the shorter side, so bounds of 100 by 60 give a circle of radius
            // 30 centred in them.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(borderColor);
            // The border circle is drawn at full size first, then the fill circle borderWidth
            // smaller on top, which leaves a ring in the border colour. With radius 30 and width
            // 4, the fill circle has radius 26.
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius - borderWidth, paint);
            paint.setColor(Color.WHITE);
            // The font size equals the radius, that is, half the circle's diameter.
            paint.setTextSize(radius);
            // ascent is negative and descent is positive, so subtracting half their sum moves the
            // baseline down until the glyphs are centred on cy. With ascent -28 and descent 7, the
            // baseline sits 10.5 below cy.
            canvas.drawText(letter, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter stays on the one paint, so it tints both circles and the letter.
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the corners outside the circle are left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
