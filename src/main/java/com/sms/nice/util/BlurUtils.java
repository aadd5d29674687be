package com.sms.nice.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Blurs a background picture and puts the blurred copy behind a view.
 */
public class BlurUtils {
    /**
     * Each view side is divided by SCALE, so a 1080x1920 view is blurred at 135x240.
     */
    private static final int SCALE = 8;
    /**
     * A window of up to 9 pixels: the centre and 4 on each side.
     */
    private static final int RADIUS = 4;

    /**
     * Scales the bitmap down, box-blurs it and sets it as the view's background. Returns false
     * when there is nothing to blur yet (no bitmap or the view has no size).
     */
    public static boolean applyBlur(Bitmap bitmap, View view, Resources resources) {
        // A view that has not been laid out has no size yet, so the caller can try again later.
        if (bitmap == null || bitmap.isRecycled() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        // Kept at least 1, so a view smaller than 8 px still gets a valid bitmap.
        int width = Math.max(1, view.getWidth() / SCALE);
        int height = Math.max(1, view.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // A row pass followed by a column pass gives a 9x9 box blur.
        int[] blurred = boxBlur(boxBlur(pixels, width, height, true), width, height, false);
        Bitmap result = Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
        // createScaledBitmap can return the source itself when the size already matches, and
        // recycling it would destroy the caller's bitmap.
        if (small != bitmap) {
            small.recycle();
        }
        view.setBackground(new BitmapDrawable(resources, result));
        return true;
    }

    /** One pass of a box blur along rows (horizontal) or columns. */
    private static int[] boxBlur(int[] in, int width, int height, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges and count divides by what was summed, so at i
                // = 0 count is 5.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0..255. Nine channels sum to at most 2295,
                    // well within int.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return out;
    }
}
