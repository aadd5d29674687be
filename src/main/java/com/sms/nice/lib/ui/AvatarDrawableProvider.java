package com.sms.nice.lib.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Round contact avatars for people without a photo: a letter on a coloured circle
 * (Converter.fromText), or a picture on a coloured circle (Converter.fromBitmap).
 */
public class AvatarDrawableProvider {

    private static AvatarDrawableProvider instance;
    private final Converter converter = new Converter();

    public static synchronized AvatarDrawableProvider getInstance() {
        if (instance == null) {
            instance = new AvatarDrawableProvider();
        }
        return instance;
    }

    public Converter getConverter() {
        return converter;
    }

    public static class Converter {

        /** The text (upper-cased) in white on a circle of the colour. */
        public Drawable fromText(String text, int color) {
            // A null text draws an empty circle.
            return new LetterDrawable(text == null ? "" : text.toUpperCase(), color);
        }

        /** The picture centred on a circle of the colour. */
        public Drawable fromBitmap(BitmapDrawable drawable, int color) {
            return IconDrawable.builder().round().build(drawable, color);
        }
    }

    private static class LetterDrawable extends Drawable {
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        LetterDrawable(String text, int color) {
            this.text = text;
            circlePaint.setColor(color);
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            // The radius is half the shorter side, and the text size equals the radius: 96 px
            // bounds give a 48 px radius and 48 px text.
            float radius = Math.min(r.width(), r.height()) / 2f;
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, circlePaint);
            textPaint.setTextSize(radius);
            // Ascent is negative, so subtracting half of descent + ascent centres the glyphs
            // vertically.
            float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the circle is filtered; the letter stays white.
            circlePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The bounds outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
