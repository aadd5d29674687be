package com.sms.nice.circularprogressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sms.nice.ui.MessageListItem;
import com.sms.nice.ui.UiConstants;

/**
 * The send-delay countdown over a sent message's avatar: an arc that fills in the given time.
 * When it is full the message's delay is over and the row is told to hide it; cancel() stops it
 * without that.
 */
public class CircularProgressBar extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float progress;
    private ObjectAnimator animator;
    private UiConstants.ListCallback listCallback;
    private MessageListItem.ProgressListener progressListener;
    private UiConstants.MessageType messageType;
    private long msgId;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels, e.g. 8 px at density 2.0.
        arcPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setMessageListAvatarCallBack(UiConstants.ListCallback callback) {
        listCallback = callback;
    }

    public void setMessageListItemCallBack(MessageListItem.ProgressListener listener) {
        progressListener = listener;
    }

    public void setMessageType(UiConstants.MessageType type) {
        messageType = type;
    }

    public void setMsgId(long id) {
        msgId = id;
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Used by the animator: 0 to 100. */
    public void setProgress(float progress) {
        this.progress = progress;
        // Called on every animation frame, so the listener follows the arc.
        if (progressListener != null) {
            progressListener.updateProgress(progress);
        }
        invalidate();
    }

    /** Fills the arc up to progress over duration ms. */
    public void setProgressWithAnimation(float progress, int duration) {
        // A running animation is cancelled first. Its own listener records the cancel, so it does
        // not hide the row.
        cancelAnimator();
        // "progress" is resolved by reflection to setProgress and getProgress, so renaming them
        // breaks the animation. It starts from the current value, not from 0.
        animator = ObjectAnimator.ofFloat(this, "progress", this.progress, progress);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            // Per animator. onAnimationEnd also runs after a cancel, and without this flag a
            // cancelled countdown would hide the row too.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && progressListener != null) {
                    progressListener.hideProgress();
                }
            }
        });
        animator.start();
    }

    public void cancel() {
        cancelAnimator();
        // Assigned directly, so the progress listener is not told about the reset.
        progress = 0;
        invalidate();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the arc is not clipped at the view's edges.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 starts at 12 o'clock and the arc grows clockwise. Progress 25 sweeps 90 degrees.
        canvas.drawArc(arcBounds, -90, 360 * progress / 100f, false, arcPaint);
    }
}
