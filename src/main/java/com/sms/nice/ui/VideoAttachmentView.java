/*
 * Attachment view for video that only shows a still image: setVideo takes a frame from the video
 * URI, falling back to a bundled missing-thumbnail drawable, and setVideoThumbnail shows a ready
 * bitmap. Every other AttachmentView method, including playback, seek and visibility calls, has an
 * empty body. thumbnailView is found in onFinishInflate, so the view must be inflated from a
 * layout containing video_thumbnail before either setter is called.
 */
package com.sms.nice.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sms.nice.R;

import java.util.Map;

public class VideoAttachmentView extends LinearLayout implements AttachmentView {

    private ImageView thumbnailView;

    public VideoAttachmentView(Context context) {
        super(context);
    }

    public VideoAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnailView = (ImageView) findViewById(R.id.video_thumbnail);
    }

    @Override
    public void startAudio() {
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void setAudio(Uri dataUri, String contentType, Map<String, ?> extras, int width) {
    }

    @Override
    public void setImage(String contentType, Bitmap bitmap) {
    }

    @Override
    public void setImageRegionFit(String fit) {
    }

    @Override
    public void setImageVisibility(boolean visible) {
    }

    @Override
    public void setText(String contentType, String text) {
    }

    @Override
    public void setTextVisibility(boolean visible) {
    }

    @Override
    public void setVideo(String contentType, Uri video) {
        try {
            Bitmap posterBitmap = extractThumbnail(getContext(), video);
            // A null here covers both a source that could not be read and a retriever that
            // returned no frame.
            if (null == posterBitmap) {
                posterBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_missing_thumbnail_video);
            }
            thumbnailView.setImageBitmap(posterBitmap);
        } catch (OutOfMemoryError e) {
            Log.e("Mms", "setVideo: out of memory: ", e);
        }
    }

    @Override
    public void setVideoThumbnail(String contentType, Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    public static Bitmap extractThumbnail(Context context, Uri uri) {
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A negative time such as -1 asks the retriever for a representative frame rather than
            // one at a set position.
            b = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            // The thumbnail stays null when the frame cannot be read.
        } finally {
            try {
                // In finally so the retriever is released even when setDataSource or
                // getFrameAtTime throws.
                retriever.release();
            } catch (java.io.IOException | RuntimeException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return b;
    }

    @Override
    public void setVideoVisibility(boolean visible) {
    }

    @Override
    public void stopAudio() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void reset() {
    }

    /**
     * Not an override: it takes a boolean, unlike View.setVisibility(int), and does nothing.
     */
    public void setVisibility(boolean visible) {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void seekAudio(int time) {
    }

    @Override
    public void seekVideo(int time) {
    }

}
