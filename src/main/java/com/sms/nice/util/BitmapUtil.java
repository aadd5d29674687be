package com.sms.nice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for avatars and icons.
 */
public class BitmapUtil {

    /**
     * Returns a square copy of the bitmap's centre, cut to a circle when round is set; null
     * stays null.
     */
    public static Bitmap processBitmap(Bitmap bitmap, boolean round) {
        if (bitmap == null) {
            return null;
        }
        // The side is the shorter edge, so 400x300 gives 300 with offsets (50, 0).
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        if (!round) {
            return square;
        }
        // ARGB_8888 keeps the corners outside the circle transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The output has the same size as the square, so the shader lines up with the circle
        // without a matrix.
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
