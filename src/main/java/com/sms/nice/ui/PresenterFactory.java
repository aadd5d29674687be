package com.sms.nice.ui;

import android.content.Context;

import com.sms.nice.model.MediaModel;

/**
 * Makes the presenter named by the caller ("MmsThumbnailPresenter": a thumbnail of the media).
 */
public class PresenterFactory {
    private PresenterFactory() {
    }

    public static AttachmentPresenter getPresenter(String className, Context context,
                                                   AttachmentView view, MediaModel model, int subId) {
        // The class name is not consulted. Every call returns a new AttachmentPresenter.
        return new AttachmentPresenter(context, view, model, subId);
    }
}
