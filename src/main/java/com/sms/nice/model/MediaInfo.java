package com.sms.nice.model;

import android.net.Uri;

/**
 * One part of a message's media: its content type and where its data is.
 */
public class MediaInfo {
    private final String contentType;
    private final Uri uri;

    public MediaInfo(String contentType, Uri uri) {
        this.contentType = contentType;
        this.uri = uri;
    }

    public String getContentType() {
        return contentType;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * A null content type is none of image, video or audio; each check goes by the type's prefix
     * only.
     */
    public boolean isImage() {
        return contentType != null && contentType.startsWith("image/");
    }

    public boolean isVideo() {
        return contentType != null && contentType.startsWith("video/");
    }

    public boolean isAudio() {
        return contentType != null && contentType.startsWith("audio/");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaInfo)) {
            return false;
        }
        MediaInfo other = (MediaInfo) o;
        // String.valueOf turns null into "null", so two null fields compare equal; hashCode uses
        // the same form, so equal objects hash alike.
        return String.valueOf(contentType).equals(String.valueOf(other.contentType))
                && String.valueOf(uri).equals(String.valueOf(other.uri));
    }

    @Override
    public int hashCode() {
        return String.valueOf(contentType).hashCode() * 31 + String.valueOf(uri).hashCode();
    }
}
