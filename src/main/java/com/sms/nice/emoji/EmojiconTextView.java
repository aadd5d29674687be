/*
 * Text view that turns emoji in any text it is given into drawable spans. The constructors read
 * size, alignment, limit and enable flag from XML attributes. setText passes these, together with
 * a mutable copy of the text, to EmojiManager.applyEmojiSpans before display. Drawing and focus
 * lookups catch NullPointerException and log it instead of crashing.
 */
package com.sms.nice.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.telephony.DebugLog;

import java.io.Serializable;

/**
 * 表情文本view
 */
public class EmojiconTextView extends TextView implements Serializable {

    private int alignment = 0;
    private int maxEmojis = -1;
    private boolean emojiEnabled = false;
    private int emojiSize;
    /**
     * Caller-set id, stored and returned as is; nothing in this class reads it.
     */
    private int tid = -1;

    public EmojiconTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getTid() {
        return tid;
    }

    private void initAttributes(AttributeSet attrs) {
        // Without attributes only the size is set, to the text size truncated to an int (42.7px
        // gives 42); the other fields keep their initial values.
        if (null == attrs) {
            emojiSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            // Indices 0 to 3 follow the Emojicon styleable, with defaults of text size, 0, -1 and
            // false.
            emojiSize = (int) a.getDimension(0, getTextSize());
            alignment = a.getInteger(1, 0);
            maxEmojis = a.getInteger(2, -1);
            emojiEnabled = a.getBoolean(3, false);
            // The TypedArray must be recycled once all four values are read.
            a.recycle();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence to = text;
        if (!TextUtils.isEmpty(text)) {
            // Spans are added to this mutable copy, so the caller's text is left unchanged.
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            to = spannable;
            EmojiManager.applyEmojiSpans(getContext(), spannable, emojiSize, alignment, maxEmojis, emojiEnabled);
        }
        // Null text never reaches super.setText, so the view keeps its previous text; empty text
        // is passed through unchanged.
        if (to != null){
            try {
                super.setText(to, type);
            } catch (NullPointerException e) {
                DebugLog.error("setText!!!!!!!!!!!!!!!!!!!!!");
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (NullPointerException e) {
            DebugLog.error("onDraw!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    @Override
    public void getFocusedRect(Rect r) {
        try {
            super.getFocusedRect(r);
        } catch (NullPointerException e) {
            DebugLog.error("getFocusedRect!!!!!!!!!!!!!!!!!!!!!");
        }
    }
}
