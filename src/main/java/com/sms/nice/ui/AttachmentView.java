package com.sms.nice.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/**
 * A view that shows a message's media (a bubble, an attachment preview): the presenter hands it
 * the image, video thumbnail, audio and text of the media and drives playback.
 */
public interface AttachmentView {
    void startAudio();

    void stopAudio();

    void pauseAudio();

    void seekAudio(int position);

    void startVideo();

    void stopVideo();

    void pauseVideo();

    void seekVideo(int position);

    /**
     * AttachmentPresenter passes the content type as name, null extras and its subId.
     */
    void setAudio(Uri audio, String name, Map<String, ?> extras, int subId);

    void setImage(String name, Bitmap bitmap);

    void setImageRegionFit(String fit);

    void setImageVisibility(boolean visible);

    void setText(String name, String text);

    void setTextVisibility(boolean visible);

    void setVideo(String name, Uri video);

    /**
     * AttachmentPresenter passes a null name; setVideo with the media URI stands in when no frame
     * was read.
     */
    void setVideoThumbnail(String name, Bitmap bitmap);

    void setVideoVisibility(boolean visible);

    void reset();
}
