/*
 * Shows the attachment of a MessageItem by inflating one of several ViewStubs: a slideshow view
 * when the media model holds more than one item, otherwise an image, video or audio view chosen by
 * the first item's type. A presenter from PresenterFactory is created, or reused when the model is
 * unchanged, to fill the chosen view. Every button in that view posts a fixed message code to the
 * Handler given by setHandler. setCanSend stores whether sending is allowed and applies it to the
 * slideshow send button once that view exists.
 */
package com.sms.nice.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sms.nice.R;
import com.sms.nice.data.MessageItem;

public class AttachmentEditor extends LinearLayout {

    private final Context context;

    // The view currently shown for the attachment.
    private AttachmentView attachmentView;

    // Receives the messages sent by the attachment buttons.
    private Handler handler;

    // The presenter wrapping the current attachment view.
    private AttachmentPresenter presenter;

    // Send button of the slideshow attachment view.
    private Button sendButton;

    /**
     * Stored even before the slideshow view exists; setupSlideshowView applies it to the send
     * button when it is created.
     */
    private boolean canSend;

    /**
     * Media model of the current message, compared with the presenter's model to decide whether to
     * reuse the presenter.
     */
    private com.sms.nice.model.MediaModel attachment;

    public AttachmentEditor(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean setMessage(final MessageItem msgData) {
        boolean result = false;

        // The previous attachment view is hidden before a new one is chosen, so switching types
        // leaves only the new view visible.
        hideAttachment();

        attachmentView = null;
        // Without an attachment the method returns false and no attachment view stays visible.
        if (!msgData.hasAttachment()) {
            return result;
        } else {
            result = true;
            attachment = msgData.getMediaModel();
            attachmentView = createAttachmentView();

            // A new presenter is built when there is none or the model differs; for the same model
            // only the view is swapped.
            if (presenter == null || !attachment.equals(presenter.getModel())) {
                presenter = PresenterFactory.getPresenter("MmsThumbnailPresenter", context,
                        attachmentView, attachment, msgData.getDuration());
            } else {
                presenter.setView(attachmentView);
            }

            presenter.present(null);
        }

        return result;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCanSend(boolean canSend) {
        // Nothing is redrawn when the value is unchanged.
        if (this.canSend != canSend) {
            this.canSend = canSend;

            updateSendButton();
        }
    }

    private void updateSendButton() {
        // sendButton stays null until a slideshow view is set up.
        if (sendButton != null) {
            sendButton.setEnabled(canSend);
            sendButton.setFocusable(canSend);
        }
    }

    public void hideAttachment() {
        if (attachmentView != null) {
            ((View)attachmentView).setVisibility(View.GONE);
        }
    }

    // Returns the view with viewId, inflating its stub first if it is not there yet.
    private View findOrInflateView(int stubId, int viewId) {
        View view = findViewById(viewId);
        // ViewStub.inflate removes the stub, so later calls depend on the inflated view carrying
        // viewId to be found directly.
        return view == null ? ((ViewStub)findViewById(stubId)).inflate() : view;
    }

    private AttachmentView createAttachmentView() {
        boolean isPortrait = isPortrait();
        AttachmentView attachmentView = null;
        // More than one media item always gets the slideshow view; a single item that is not an
        // image, video or audio throws IllegalArgumentException.
        if (attachment.size() > 1) {
            attachmentView = setupSlideshowView(isPortrait);
        } else {
            com.sms.nice.model.MediaInfo info = attachment.get(0);
            if (info.isImage()) {
                // The last three arguments are the message codes of the view, replace and remove
                // buttons: image 9, 4, 10; video 7, 5, 10; audio 8, 6, 10. Remove uses 10 for
                // every type, slideshow included.
                attachmentView = setupSingleAttachmentView(R.id.image_attachment_view_stub,
                        R.id.image_attachment_view, R.id.view_image_button,
                        R.id.replace_image_button, R.id.remove_image_button, 9,
                        4, 10);
            } else if (info.isVideo()) {
                attachmentView = setupSingleAttachmentView(R.id.video_attachment_view_stub,
                        R.id.video_attachment_view, R.id.view_video_button,
                        R.id.replace_video_button, R.id.remove_video_button, 7,
                        5, 10);
            } else if (info.isAudio()) {
                attachmentView = setupSingleAttachmentView(R.id.audio_attachment_view_stub,
                        R.id.audio_attachment_view, R.id.play_audio_button,
                        R.id.replace_audio_button, R.id.remove_audio_button, 8,
                        6, 10);
            } else {
                throw new IllegalArgumentException();
            }
        }

        return attachmentView;
    }

    private boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private AttachmentView setupSingleAttachmentView(int stubId, int attachmentViewId, int viewButtonId,
            int replaceButtonId, int removeButtonId, final int viewMsg, final int replaceMsg, final int removeMsg) {
        // The inflated view must be both a LinearLayout and an AttachmentView, since it is cast to
        // each.
        LinearLayout attachmentView = (LinearLayout)findOrInflateView(stubId, attachmentViewId);
        attachmentView.setVisibility(View.VISIBLE);
        Button viewButton = (Button)attachmentView.findViewById(viewButtonId);
        Button replaceButton = (Button)attachmentView.findViewById(replaceButtonId);
        Button removeButton = (Button)attachmentView.findViewById(removeButtonId);
        // New listeners replace those set by any earlier call for the same view.
        viewButton.setOnClickListener(new ButtonClickListener(viewMsg));
        replaceButton.setOnClickListener(new ButtonClickListener(replaceMsg));
        removeButton.setOnClickListener(new ButtonClickListener(removeMsg));

        return (AttachmentView)attachmentView;
    }

    private AttachmentView setupSlideshowView(boolean isPortrait) {
        LinearLayout attachmentView = (LinearLayout)findOrInflateView(
                R.id.slideshow_attachment_view_stub, R.id.slideshow_attachment_view);
        attachmentView.setVisibility(View.VISIBLE);
        Button editButton = (Button)attachmentView.findViewById(R.id.edit_slideshow_button);
        sendButton = (Button)attachmentView.findViewById(R.id.send_slideshow_button);
        updateSendButton();

        ImageButton playButton = (ImageButton)attachmentView.findViewById(R.id.play_slideshow_button);
        // Slideshow codes are edit 1, send 2 and play 3; remove sends 10 like the single views.
        editButton.setOnClickListener(new ButtonClickListener(1));
        sendButton.setOnClickListener(new ButtonClickListener(2));
        playButton.setOnClickListener(new ButtonClickListener(3));

        Button removeButton = (Button)attachmentView.findViewById(R.id.remove_slideshow_button);
        removeButton.setOnClickListener(new ButtonClickListener(10));
        return (AttachmentView)attachmentView;
    }

    private class ButtonClickListener implements View.OnClickListener {
        private int messageWhat;

        public ButtonClickListener(int what) {
            messageWhat = what;
        }

        @Override
        public void onClick(View v) {
            // Only the what code is sent, to whatever Handler setHandler last gave, so setHandler
            // must be called before any button can be clicked.
            Message.obtain(handler, messageWhat).sendToTarget();
        }
    }
}
