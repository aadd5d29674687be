/*
 * Decodes an image file at reduced resolution, first reading only its bounds to choose a sample
 * factor and then decoding the pixels. It also reads a display's size.
 */
package com.sms.nice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;

public class ImageUtils {

    /**
     * 将图片处理成指定大小的图片
     *
     * @param imagePath 图片路径
     * @param wRequired 要求的宽度
     * @param hRequired 要求的高度
     * @return 解码后的图片，失败时返回null
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int wRequired, int hRequired) {
        int j = 1;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置inJustDecodeBounds表示只解析图片的高度和宽度，不把数据读进内存
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);

        int width = opts.outWidth;
        int height = opts.outHeight;

        // Each ratio is rounded to the nearest whole number, and the larger one is used. For
        // example, a 4000x3000 image requested at 1000x1000 gives 4 and 3, so the factor is 4.
        int j1 = (int) (0.500000000000000D + (double) width / (double) wRequired);
        int j2 = (int) (0.500000000000000D + (double) height / (double) hRequired);
        if (j2 > j1) {
            j1 = j2;
        }
        // A factor of 1 or less means the image is already no larger than requested, so it is
        // decoded at full size.
        if (j1 > 1) {
            j = j1;
        }

        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            opts.inSampleSize = j;
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static Point getDisplaySize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }
}
