package com.sms.nice.lib.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * An icon on a coloured shape (a circle when built round, else a square): the avatar-like
 * background of the send-delay countdown.
 */
public class IconDrawable extends Drawable {
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap icon;
    private final boolean round;

    private IconDrawable(Bitmap icon, int color, boolean round) {
        this.icon = icon;
        this.round = round;
        shapePaint.setColor(color);
    }

    public static ShapeBuilder builder() {
        return new ShapeBuilder();
    }

    public static class ShapeBuilder {
        private boolean round;

        public ShapeBuilder round() {
            round = true;
            return this;
        }

        public IconDrawable build(BitmapDrawable icon, int color) {
            // A null drawable gives a bare shape with no icon.
            return new IconDrawable(icon == null ? null : icon.getBitmap(), color, round);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (round) {
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, shapePaint);
        } else {
            canvas.drawRect(r, shapePaint);
        }
        if (icon != null) {
            // The icon is drawn at its own size, not scaled to the bounds. A 25 px icon in 48 px
            // bounds starts at 24 - 12 = 12.
            int left = r.centerX() - icon.getWidth() / 2;
            int top = r.centerY() - icon.getHeight() / 2;
            canvas.drawBitmap(icon, left, top, iconPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so the drawable takes whatever bounds it is given.
        return icon == null ? -1 : icon.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon == null ? -1 : icon.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        iconPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the icon is filtered; the shape keeps its colour.
        iconPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
