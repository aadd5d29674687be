package com.sms.nice.ui;

import android.content.Context;

import com.sms.nice.model.MediaInfo;
import com.sms.nice.model.MediaModel;
import com.sms.nice.util.ItemLoadedCallback;
import com.sms.nice.util.ThumbnailLoader;

import java.util.concurrent.Future;

/**
 * Presents a message's media on an AttachmentView: the thumbnail of its first image or video part,
 * loaded in the background; audio is handed over as it is.
 */
public class AttachmentPresenter {
    private final Context context;
    private final int subId;
    private AttachmentView view;
    private MediaModel model;
    private Future<?> loading;

    public AttachmentPresenter(Context context, AttachmentView view, MediaModel model, int subId) {
        this.context = context;
        this.view = view;
        this.model = model;
        this.subId = subId;
    }

    public MediaModel getModel() {
        return model;
    }

    public void setModel(MediaModel model) {
        this.model = model;
    }

    public void setView(AttachmentView view) {
        this.view = view;
    }

    /**
     * Shows the media; the loaded thumbnail goes to callback, or straight to the view when
     * callback is null.
     */
    public void present(final ItemLoadedCallback<ThumbnailLoader.LoadedImage> callback) {
        // Any earlier load is cancelled first, so only the current model's thumbnail reaches a
        // view.
        cancelBackgroundLoading();
        // No model, no items or no view: nothing is shown, and the earlier load stays cancelled.
        if (model == null || model.size() == 0 || view == null) {
            return;
        }
        // Only the first item is presented.
        MediaInfo info = model.get(0);
        if (info.isAudio()) {
            // Audio needs no loading and goes to the view at once, the content type as its name.
            view.setAudio(info.getUri(), info.getContentType(), null, subId);
            return;
        }
        // Items other than image, video or audio show nothing.
        if (!info.isImage() && !info.isVideo()) {
            return;
        }
        // Captured now: a setView during the load does not redirect this thumbnail.
        final AttachmentView target = view;
        // Thumbnails are bounded to half the screen width: 1080 px wide gives 540.
        int maxSize = context.getResources().getDisplayMetrics().widthPixels / 2;
        loading = new ThumbnailLoader(context).load(info.getUri(), info.isVideo(), maxSize,
                new ItemLoadedCallback<ThumbnailLoader.LoadedImage>() {
                    @Override
                    public void onItemLoaded(ThumbnailLoader.LoadedImage result, Throwable exception) {
                        // Cleared so a later cancelBackgroundLoading does not cancel a finished
                        // load.
                        loading = null;
                        if (callback != null) {
                            callback.onItemLoaded(result, exception);
                        } else if (result.isVideo && result.bitmap == null) {
                            // no frame could be read: the view's own fallback image
                            target.setVideo(null, info.getUri());
                        } else if (result.isVideo) {
                            target.setVideoThumbnail(null, result.bitmap);
                        } else {
                            target.setImage(null, result.bitmap);
                        }
                    }
                });
    }

    public void cancelBackgroundLoading() {
        if (loading != null) {
            loading.cancel(true);
            loading = null;
        }
    }
}
