package com.sms.nice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sms.nice.ui.VideoAttachmentView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the thumbnail of an image or video part off the UI thread and hands it to the callback
 * on the UI thread.
 */
public class ThumbnailLoader {
    /** A loaded thumbnail and whether it was taken from a video. */
    public static class LoadedImage {
        public Bitmap bitmap;
        public boolean isVideo;
    }

    /**
     * One worker thread shared by all loaders, so loads run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public ThumbnailLoader(Context context) {
        // Keeps the application context, so a loader never holds an activity.
        this.context = context.getApplicationContext();
    }

    /** Starts loading; the returned future cancels it. */
    public Future<?> load(final Uri uri, final boolean isVideo, final int maxSize,
                          final ItemLoadedCallback<LoadedImage> callback) {
        return EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // The image is delivered even on failure, with bitmap null and the error passed
                // along.
                final LoadedImage image = new LoadedImage();
                image.isVideo = isVideo;
                Throwable error = null;
                try {
                    image.bitmap = isVideo ? VideoAttachmentView.extractThumbnail(context, uri)
                            : decode(uri, maxSize);
                } catch (Exception e) {
                    error = e;
                }
                final Throwable failure = error;
                // cancel(true) interrupts the worker, so a cancelled load posts nothing. A cancel
                // that comes after this check still delivers.
                if (!Thread.currentThread().isInterrupted() && callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onItemLoaded(image, failure);
                        }
                    });
                }
            }
        });
    }

    private Bitmap decode(Uri uri, int maxSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, not the pixels.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        // Doubles until both sides fit. 4000x3000 with maxSize 500 gives 8, that is 500x375. A
        // maxSize of 0 or less decodes at full size.
        while (maxSize > 0 && (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize)) {
            sample *= 2;
        }
        // The stream is opened again because the first pass used it up.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        try {
            // Returns null for data that cannot be decoded.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
