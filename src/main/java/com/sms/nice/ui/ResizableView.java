package com.sms.nice.ui;

/**
 * View that displays resizable media.
 */
public interface ResizableView extends AttachmentView {
    /**
     * Set the bounds for the layout.
     */
    public void setLayoutBounds(int left, int top, int right, int bottom);

    /**
     * Set the bounds for the content in the layout bounds.
     */
    public void setContentBounds(int left, int top, int right, int bottom);

    /**
     * Set the bounds for cropping within the ResizableView.
     */
    public void setCropBounds(int left, int top, int right, int bottom);

    /**
     * Notify clients when the size of the content bounds changes
     */
    public interface OnSizeChangedListener {
        /**
         * Width and height are those of the content bounds, not the layout bounds.
         */
        void onSizeChanged(int width, int height);
    }

    public void setOnSizeChangedListener(ResizableView.OnSizeChangedListener l);
}
