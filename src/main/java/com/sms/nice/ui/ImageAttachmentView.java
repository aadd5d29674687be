package com.sms.nice.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * The composer's preview of an attached picture (also the audio and slideshow previews, which show
 * no picture): its thumbnail and the view/replace/remove buttons of its layout.
 */
public class ImageAttachmentView extends LinearLayout implements AttachmentView {
    private ImageView imageView;

    public ImageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(com.sms.nice.R.id.image_view);
    }

    @Override
    public void setImage(String name, Bitmap bitmap) {
        // The name is not shown; only the bitmap replaces the current picture.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void setImageVisibility(boolean visible) {
        imageView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setVideoThumbnail(String name, Bitmap bitmap) {
        // Video thumbnails share the one image view with pictures.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void reset() {
        // Clears the picture so a reused preview shows nothing stale.
        imageView.setImageDrawable(null);
    }

    /**
     * This view has no player. The audio and video controls below, and the setters for audio,
     * video, text and fit, do nothing. Only pictures and thumbnails change what is shown.
     */
    @Override
    public void startAudio() {
    }

    @Override
    public void stopAudio() {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void seekAudio(int position) {
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void seekVideo(int position) {
    }

    @Override
    public void setAudio(Uri audio, String name, Map<String, ?> extras, int subId) {
    }

    @Override
    public void setImageRegionFit(String fit) {
    }

    @Override
    public void setText(String name, String text) {
    }

    @Override
    public void setTextVisibility(boolean visible) {
    }

    @Override
    public void setVideo(String name, Uri video) {
    }

    @Override
    public void setVideoVisibility(boolean visible) {
    }
}
