package com.sms.nice.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.Recipient;
import com.sms.nice.data.RecipientList;
import com.sms.nice.emoji.EmojiconTextView;
import com.sms.nice.scheduled.ScheduledMessages;
import com.sms.nice.util.MessageUtils;

import java.text.DateFormat;

/**
 * One row of the conversation list: avatar, the names (or numbers) of the thread's recipients,
 * the date of the last message, its snippet, and marks for unread, pinned and muted threads.
 */
public class ConversationListItem extends RelativeLayout {
    private static final int UNSET_COLOR = -2;

    private final ImageView avatarView;
    private final TextView fromView;
    private final TextView dateView;
    private final TextView snippetView;
    private final View unreadView;
    private final TextView markView;

    private Conversation conversation;
    private Drawable defaultAvatar;
    private int textColor = UNSET_COLOR;
    private String pinValue;
    private String contactKey;
    private String addressKey;
    private boolean fontApplied;
    private int fontStyle;

    public ConversationListItem(Context context) {
        this(context, null);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.default_icon_size);

        avatarView = new ImageView(context);
        avatarView.setId(View.generateViewId());
        LayoutParams avatarParams = new LayoutParams(avatarSize, avatarSize);
        avatarParams.addRule(CENTER_VERTICAL);
        avatarParams.leftMargin = pad;
        addView(avatarView, avatarParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RIGHT_OF, avatarView.getId());
        textParams.addRule(CENTER_VERTICAL);
        textParams.leftMargin = pad;
        textParams.rightMargin = pad;
        addView(texts, textParams);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        texts.addView(top);

        fromView = new TextView(context);
        fromView.setSingleLine(true);
        fromView.setEllipsize(TextUtils.TruncateAt.END);
        fromView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fromView.setTextColor(getResources().getColor(R.color.conversation_from));
        top.addView(fromView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        markView = new TextView(context);
        markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        markView.setTextColor(getResources().getColor(R.color.primary));
        markView.setPadding(dp(4), 0, dp(4), 0);
        top.addView(markView);

        dateView = new TextView(context);
        dateView.setSingleLine(true);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        dateView.setTextColor(getResources().getColor(R.color.conversation_date));
        top.addView(dateView);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        texts.addView(bottom);

        snippetView = new EmojiconTextView(context);
        snippetView.setSingleLine(true);
        snippetView.setEllipsize(TextUtils.TruncateAt.END);
        snippetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        snippetView.setTextColor(getResources().getColor(R.color.conversation_snippet));
        bottom.addView(snippetView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        unreadView = new View(context);
        unreadView.setBackgroundResource(R.drawable.conversation_unread_dot);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(10), dp(10));
        dotParams.leftMargin = dp(8);
        bottom.addView(unreadView, dotParams);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void reset() {
        fromView.setText(null);
        dateView.setText(null);
        snippetView.setText("");
        markView.setText(null);
        unreadView.setVisibility(GONE);
        addressKey = null;
    }

    public void setDefaultContactImage(Drawable drawable) {
        defaultAvatar = drawable;
    }

    /** The inbox text colour chosen in the appearance settings, -2 when none was chosen. */
    public void setPreferences(int inboxTextColor) {
        textColor = inboxTextColor;
    }

    public void bind(Context context, Conversation conversation) {
        this.conversation = conversation;
        if (conversation == null) {
            reset();
            return;
        }
        RecipientList recipients = conversation.getRecipients();
        fromView.setText(recipients.joinWith(", "));
        showDateAndSnippet(conversation.getDate(), conversation.getSnippet());
        Drawable avatar = defaultAvatar;
        if (recipients.size() == 1) {
            avatar = recipients.get(0).getAvatar(context, defaultAvatar);
        }
        avatarView.setImageDrawable(avatar);
        addressKey = null;
        for (Recipient recipient : recipients) {
            String address = recipient.getAddress();
            if (!TextUtils.isEmpty(address)) {
                String digits = address.replaceAll("\\D+", "");
                addressKey = addressKey == null ? digits : addressKey + "_" + digits;
            }
        }
    }

    /** Binds a row that stands for no single thread, the folder of strangers' threads. */
    public void bindEntry(Context context, ConversationEntry entry) {
        conversation = null;
        addressKey = null;
        fromView.setText(R.string.strangers_message);
        showDateAndSnippet(entry.getDate(), entry.getSnippet());
        avatarView.setImageDrawable(defaultAvatar);
    }

    private void showDateAndSnippet(long date, String snippet) {
        dateView.setText(date > 0 ? DateUtils.formatSameDayTime(date, System.currentTimeMillis(),
                DateFormat.SHORT, DateFormat.SHORT) : null);
        snippetView.setText(TextUtils.isEmpty(snippet)
                ? getContext().getString(R.string.no_subject_snippet) : ScheduledMessages.getText(snippet));
    }

    public void setUnReadViewVisible(int visibility) {
        unreadView.setVisibility(visibility);
        fromView.setTypeface(Typeface.create(fromView.getTypeface(), fontStyle | (visibility == VISIBLE ? Typeface.BOLD : Typeface.NORMAL)));
    }

    /** The size and font of the appearance settings, applied once for the life of the row. */
    public void setFont(String size, String fontSpec) {
        if (fontApplied) {
            return;
        }
        fontApplied = true;
        for (TextView view : new TextView[]{fromView, snippetView, dateView}) {
            MessageUtils.setTextSizeByStyle(view, size);
            if (!fontSpec.equals("DEFAULT;NORMAL;system;null;null;")) {
                MessageUtils.applyFont(getContext(), view);
            }
        }
        fontStyle = fromView.getTypeface() == null ? Typeface.NORMAL : fromView.getTypeface().getStyle();
    }

    /** The pinned threads' address keys, each followed by MessageUtils.ADDRESS_SEPARATOR. */
    public void setPinValue(String pinValue) {
        this.pinValue = pinValue;
    }

    /** The muted addresses, separated by MessageUtils.ADDRESS_SEPARATOR. */
    public void setContactKey(String contactKey) {
        this.contactKey = contactKey;
    }

    /** Shows the pinned and muted marks and the chosen text colour. */
    public void refresh() {
        StringBuilder marks = new StringBuilder();
        if (addressKey != null && pinValue != null && MessageUtils.containsSeparatedItem(pinValue, addressKey)) {
            marks.append('\u2191');
        }
        if (addressKey != null && contactKey != null && MessageUtils.containsSeparatedItem(contactKey, addressKey)) {
            marks.append('\u00d8');
        }
        markView.setText(marks);
        if (textColor != UNSET_COLOR) {
            fromView.setTextColor(textColor);
            snippetView.setTextColor(textColor);
        }
    }

    public void unbind() {
        conversation = null;
    }

    public void clearContent() {
        reset();
        avatarView.setImageDrawable(null);
        conversation = null;
    }

    public Conversation getConversation() {
        return conversation;
    }

    // The widget adapter's names for the same row work.

    public void applyTheme() {
        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        if (themeManager.isContextSet() && getContext() instanceof Activity) {
            themeManager.applySkin(this, "ConversationList.Item", 0, (Activity) getContext());
        }
    }

    public void bindConversation(Context context, Conversation conversation) {
        bind(context, conversation);
    }

    public void updateMuteIcon(String mutedAddresses) {
        setContactKey(mutedAddresses);
        refresh();
    }
}
