/*
 * Renders one SMS or MMS row in the conversation list. bind sends message type 130 rows to a
 * size-and-download layout and every other row to bindBody, which fills the avatar, bubble, text,
 * SIM and status icons, media thumbnail and a delayed-send countdown. onTouch measures each tap
 * against a 500 ms timeout: it posts a delayed long-press message to the hosting
 * ComposeMessageActivity and toggles ListView checks in selection mode. Clicks and resend choices
 * reach the list as what codes through the Handler from setMsgListItemHandler, while avatar and
 * delay-send events go to the ListCallback. Bodies are scanned for runs of five or more digits,
 * which become clickable spans that open a copy, call, message or contact dialog.
 */
package com.sms.nice.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import com.sms.nice.MmsApp;
import com.sms.nice.circularprogressbar.CircularProgressBar;
import com.sms.nice.timedatepicker.TimeDatePickerActivity;
import com.sms.nice.transaction.PushReceiver;
import com.sms.nice.transaction.TransactionService;
import com.sms.nice.transaction.TransactionUtils;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.DownloadManager;
import com.sms.nice.util.ItemLoadedCallback;
import com.sms.nice.util.MessageUtils;
import com.sms.nice.util.ThumbnailLoader;
import com.sms.nice.data.MessageItem;
import com.sms.nice.data.Recipient;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.cache.SkinInflater;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.lib.ui.IconDrawable;
import com.sms.nice.scheduled.ScheduledMessages;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides view of a message in the messages list.
 */
public class MessageListItem extends LinearLayout implements
        View.OnClickListener, View.OnTouchListener, AttachmentView {
    /**
     * CLICK and LONG_CLICK are what computeTapType returns for a touch that moved at most 10
     * pixels on each axis, released before or after the timeout. NO_CLICK covers any larger
     * movement, and onTouch compares its result against these values.
     */
    public static int CLICK = 1;
    public static int LONG_CLICK = 2;
    private static int NO_CLICK = 3;
    /**
     * A delay-send progress bar reports to this listener. The instance this class hands out only
     * reacts to hideProgress.
     */
    public static interface ProgressListener {
        void updateProgress(float progress);

        void hideProgress();
    }

    /**
     * Milliseconds a finger must stay down before a touch counts as a long press. The same value
     * delays the long-press message and is passed to computeTapType, so both agree on where a long
     * press starts.
     */
    private final int LONG_PRESS_TIMEOUT = 500;

    /**
     * Shared by every item in the process and filled at most once, by the first constructor that
     * runs while defaultAvatar is null. It stays null when no theme context is set or the theme
     * has no self-avatar drawable.
     */
    static private Drawable selfAvatar;

    /**
     * Contact placeholder scaled to default_icon_size. While it is null, a constructor loads both
     * static avatars.
     */
    static private Drawable defaultAvatar;
    private UiConstants.ListCallback avatarCallback;
    /**
     * Adapter position given to bind. It is used to toggle the ListView checked state and is
     * passed along with the long-press callback.
     */
    private int messagePosition;
    private LinearLayout snapMessageLayout;
    private Button snapViewButton;

    /**
     * Built on the first bindBody of this view from the localized snap-message head, a newline and
     * a fixed link prefix. Any display text that contains it is treated as a snap message.
     */
    private String snapMessageHead;

    /**
     * Raw screen coordinates and wall-clock time captured on ACTION_DOWN, compared with the
     * ACTION_UP values in computeTapType.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    /**
     * Set on any release that isn't a long click, and on cancel. The delayed long-press message is
     * never removed on release, so this flag alone decides whether it still fires its callback.
     */
    private boolean cancelLongPress;

    /**
     * bindAvatar attaches this to the avatar badge. It reports whether the row is a sent message,
     * so the list can tell the user's own avatar from a contact's.
     */
    private OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // avatar clicked
            if (avatarCallback != null && messageItem != null) {
                avatarCallback.onAvatarClicked(messageItem.isSent());
            }
        }
    };

    private TextView downloadingLabel;
    private SkinInflater themeHelper;

    /**
     * The row currently bound, replaced on each bind. Callbacks read it to check that they still
     * concern this row.
     */
    public MessageItem messageItem;
    private ImageView simIndicator;
    private ImageView scheduledIndicator;
    private ImageView resendButton;

    /**
     * When attached to text, raises the ascent of each covered line by 10 pixels, which adds that
     * much space above the line.
     */
    private LineHeightSpan lineHeightSpan = new LineHeightSpan() {
        @Override
        public void chooseHeight(CharSequence text, int start, int end,
                                 int spanstartv, int v,
                                 Paint.FontMetricsInt fm) {
            fm.ascent -= 10;
        }
    };
    private TextView dateView;
    private Button downloadButton;
    private TextView textView;
    private ImageView lockedIndicator;
    private ImageView deliveredIndicator;
    private ImageView detailsIndicator;
    private ImageButton playSlideshowButton;
    /**
     * Circular countdown shown over a sent message inside the delay-send window. Its tag holds the
     * message id while a countdown runs and is null otherwise.
     */
    private com.sms.nice.circularprogressbar.CircularProgressBar delaySendProgressBar;
    public LinearLayout messageBlock;
    /**
     * Set once setFont has run, so later calls on a recycled view don't reapply sizes and fonts.
     */
    private boolean fontApplied;
    private Drawable bubbleDrawable;
    private boolean showTimestamp;
    private QuickContactBadge avatarBadge;
    /**
     * Set by buildMessageText to the whole body when that body is exactly one digit run, otherwise
     * null. openParsedNumbers opens the dialog only when it is non-empty.
     */
    private String linkText;
    /**
     * Loaded lazily by setItemChecked; 0 means it hasn't been read from resources yet.
     */
    private int checkedColor;
    private ImageView imageView;
    private View mmsView;
    private AttachmentPresenter mmsThumbnailPresenter;
    /**
     * Fill color for the snap-message button on sent rows, set through setPrimaryColor. A value of
     * -1 selects the primary color resource instead.
     */
    private int primaryColor;
    private Handler msgListHandler;

    /**
     * Field initializers run after the LinearLayout super constructor returns, so getContext()
     * already holds the context passed in.
     */
    TextAppearanceSpan timestampSpan = new
            TextAppearanceSpan(
            getContext(),
            android.R.style.TextAppearance_Small);
    ForegroundColorSpan timestampColorSpan = null;

    // fires after LONG_PRESS_TIMEOUT unless the touch was released or cancelled
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message is posted on every ACTION_DOWN outside selection mode. getMessageItem is
            // read when the message fires, not when it was posted. Any host other than
            // ComposeMessageActivity ignores it.
            if (!cancelLongPress) {
                Context context = getContext();
                if (context instanceof ComposeMessageActivity) {
                    ((ComposeMessageActivity) context)
                            .onMessageLongPress(MessageListItem.this, messagePosition, getMessageItem());
                }
            }
        }
    };

    private Context context;
    private int textColor;

    /**
     * Loads the shared avatars only while defaultAvatar is null. Reading the themed self avatar
     * casts the context to Activity, so when a theme context is set this view must be created with
     * an Activity. Unlike the XML constructor, this one leaves timestampColorSpan null. Both
     * constructors register the view as its own touch listener for onTouch.
     */
    public MessageListItem(Context context) {
        super(context);
        this.context = context;
        themeHelper = ThemeManager.getInstance(context.getApplicationContext());
        if (defaultAvatar == null) {
            int avatarSize = context.getResources()
                    .getDimensionPixelSize(com.sms.nice.R.dimen.default_icon_size);
            if (themeHelper.isContextSet()) {
                Drawable drawable = themeHelper
                        .loadDrawable("Drawable", "composemessage_self_avatar",
                                1,
                                (Activity) this.context);

                if (drawable != null) {
                    selfAvatar = MessageUtils.scaleDrawable(drawable, avatarSize, avatarSize);
                }
            }
            defaultAvatar = MessageUtils.scaleDrawable(
                    context.getResources().getDrawable(com.sms.nice.R.drawable.ic_contact_picture),
                    avatarSize, avatarSize);
        }

        setOnTouchListener(this);
    }

    /**
     * Used when inflating from XML. It loads the avatars the same way as the one-argument
     * constructor and also builds a timestampColorSpan in the timestamp_color resource.
     */
    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        themeHelper = ThemeManager.getInstance(context.getApplicationContext());
        int transparentColor = this.context.getResources().getColor(com.sms.nice.R
                .color.timestamp_color);
        timestampColorSpan = new ForegroundColorSpan(transparentColor);
        if (defaultAvatar == null) {
            int avatarSize = context.getResources()
                    .getDimensionPixelSize(com.sms.nice.R.dimen.default_icon_size);
            if (themeHelper.isContextSet()) {
                Drawable drawable = themeHelper
                        .loadDrawable("Drawable", "composemessage_self_avatar",
                                1,
                                (Activity) this.context);

                if (drawable != null) {
                    selfAvatar = MessageUtils.scaleDrawable(drawable, avatarSize, avatarSize);
                }
            }
            defaultAvatar = MessageUtils.scaleDrawable(
                    context.getResources().getDrawable(com.sms.nice.R.drawable.ic_contact_picture),
                    avatarSize, avatarSize);
        }

        setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView = (TextView) findViewById(com.sms.nice.R.id.text_view);
        // textView also reports to onTouch, which returns false for it because the view isn't this
        // row. The TextView then still handles the event itself, including its clickable number
        // spans.
        textView.setOnTouchListener(this);
        // updateMaxTextWidth uses textView, so it must run after the lookup above.
        updateMaxTextWidth();
        dateView = (TextView) findViewById(com.sms.nice.R.id.date_view);
        lockedIndicator = (ImageView) findViewById(com.sms.nice.R.id.locked_indicator);
        deliveredIndicator =
                (ImageView) findViewById(com.sms.nice.R.id.delivered_indicator);
        detailsIndicator =
                (ImageView) findViewById(com.sms.nice.R.id.details_indicator);
        avatarBadge = (QuickContactBadge) findViewById(com.sms.nice.R.id.avatar);
        delaySendProgressBar = (com.sms.nice.circularprogressbar.CircularProgressBar) findViewById(com.sms.nice.R
                .id.delay_send_progress_bar);
        messageBlock = (LinearLayout) findViewById(com.sms.nice.R.id.message_block);

        // These three views can be absent from a layout; later code checks each one for null
        // before using it.
        simIndicator = (ImageView) findViewById(com.sms.nice.R.id.img_sim);
        scheduledIndicator = (ImageView) findViewById(com.sms.nice.R.id.scheduled_indicator);
        resendButton = (ImageView) findViewById(com.sms.nice.R.id.message_resend);
    }

    /**
     * Max text width is the screen width minus two avatar widths minus three paddings. For
     * example, a 1080 px screen with a 48 px avatar and 8 px padding gives 1080 − 96 − 24 = 960
     * px. It uses the full display width, not the list's measured width.
     */
    private void updateMaxTextWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int avatarSpace =
                getResources().getDimensionPixelSize(com.sms.nice.R.dimen
                        .avatar_width_height) * 2;
        int padding = getResources().getDimensionPixelSize(com.sms.nice.R.dimen
                .message_list_item_padding) * 3;
        int maxTextWidth = dm.widthPixels - avatarSpace - padding;
        textView.setMaxWidth(maxTextWidth);

    }

    /**
     * Starts a countdown only for a sent row whose bar is hidden and has no tag, so bind running
     * again doesn't restart a countdown already running on this view. time is in milliseconds, and
     * progress animates to 100 over it. Afterwards a null tag means no countdown, and the bar is
     * hidden.
     */
    private void setupDelaySendProgressBar(int time) {
        if (delaySendProgressBar == null) {
            return;
        }
        if (messageItem.isSent() && delaySendProgressBar.getVisibility() ==
                View.GONE && delaySendProgressBar
                .getTag() == null) {

            final Context context = getContext();
            if (context == null) {
                return;
            }
            final long msgId = messageItem.getMessageId();
            // Captured so the click handler acts on the message that started the countdown, even
            // if the view has since been rebound to another item.
            final MessageItem delayedItem = messageItem;
            delaySendProgressBar.setVisibility(View.VISIBLE);
            delaySendProgressBar.setMessageListAvatarCallBack(avatarCallback);
            delaySendProgressBar.setMessageListItemCallBack(progressListener);
            delaySendProgressBar.setMessageType(messageItem
                    .isMms() ? UiConstants.MessageType.MMS : UiConstants
                    .MessageType.SMS);
            delaySendProgressBar.setMsgId(msgId);
            final Recipient recipient = Recipient.getMe(false);
            IconDrawable.ShapeBuilder shapeBuilder = IconDrawable.builder().round();
            int size = context.getResources().getDimensionPixelSize(com.sms.nice.R.dimen.default_icon_size);
            Drawable drawable = ContextCompat.getDrawable(context, com.sms.nice.R.drawable.ic_delay_send);

            BitmapDrawable bitmapDrawable = (BitmapDrawable) MessageUtils.scaleDrawable(drawable, size, size);

            // White at alpha 50 of 255, about 20% opacity, drawn as the track behind the progress
            // arc.
            int progressBgColor = Color.argb(50, Color.red(Color.WHITE), Color.green(Color
                    .WHITE), Color.blue(Color.WHITE));

            int textColor = recipient.getColor();
            // The arc is a darker shade of the user's own recipient color; the round icon behind
            // it is filled with the undarkened color.
            int progressColor = MessageUtils.darkenColor(textColor);

            IconDrawable drawable2 = shapeBuilder.build(bitmapDrawable, textColor);
            delaySendProgressBar.setColor(progressColor);
            delaySendProgressBar.setBackgroundColor(progressBgColor);
            delaySendProgressBar.setProgressWithAnimation(100.0f, time);
            delaySendProgressBar.setBackgroundDrawable(drawable2);
            delaySendProgressBar.setTag(msgId);
            // Tapping the running countdown cancels it and tells the ListCallback which message
            // and type to stop. It then clears the tag so the bar can be hidden or reused, and
            // writes type 5 to the message row on a separate thread, keeping the provider update
            // off the UI thread.
            delaySendProgressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delaySendProgressBar.cancel();
                    if (avatarCallback != null) {
                        avatarCallback.onDelayCancelled(msgId,
                                delayedItem.isMms() ? UiConstants.MessageType.MMS :
                                        UiConstants.MessageType.SMS);
                    }
                    delaySendProgressBar.setTag(null);
                    Toast.makeText(getContext(), com.sms.nice.R.string
                            .delay_message_cancel_toast, Toast.LENGTH_LONG).show();
                    if (recipient != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int subId = delayedItem.subId;
                                Uri uri = delayedItem.uri;
                                ContentValues values = new ContentValues();
                                values.put("type", 5);
                                SmsMmsDbManager.update(context, uri, values, null, null, subId);
                            }
                        }).start();
                    }
                }
            });
        }
        // Reached both after setup and when nothing was started. The tag set during setup keeps a
        // new countdown visible.
        if (delaySendProgressBar.getTag() == null) {
            delaySendProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases what a recycled row holds: it stops thumbnail loading and removes the bubble
        // background. It also detaches the bubble's callback so the drawable no longer refers to
        // this view, clears the avatar and cancels the countdown animation.
        super.onDetachedFromWindow();
        unbindMedia();
        if (messageBlock != null) {
            messageBlock.setBackgroundDrawable(null);
        }
        if (bubbleDrawable != null) {
            bubbleDrawable.setCallback(null);
            bubbleDrawable = null;
        }
        if (avatarBadge != null) {
            avatarBadge.setImageDrawable(null);
        }
        if (delaySendProgressBar != null) {
            delaySendProgressBar.cancel();
            delaySendProgressBar.setBackgroundDrawable(null);
        }
    }

    public void bind(MessageItem msgItem, boolean showTimestamp, int position) {
        // This is computed before messageItem is replaced. It lets bindBody skip rebinding the
        // avatar, text and date when the view is rebound to the same row and that row is a media
        // item without a loaded thumbnail. SMS and MMS rows count their ids apart.
        boolean sameItem = messageItem != null && messageItem.rowId == msgItem.rowId
                && messageItem.isMms() == msgItem.isMms();
        messageItem = msgItem;
        messagePosition = position;
        this.showTimestamp = showTimestamp;
        // Message type 130 rows show size, status and a download control instead of a body; every
        // other type goes through bindBody.
        switch (msgItem.messageType) {
            case 130:
                showSizeNotification();
                break;
            default:
                bindBody(sameItem);
                break;
        }
    }

    /**
     * Highlights the row during multi-select, falling back to the application context when the
     * context field is null.
     */
    public void setItemChecked(boolean checked) {
        if (checkedColor == 0) {
            if (context == null) {
                context = MmsApp.getApplication();
            }
            checkedColor = this.context.getResources().getColor(com.sms.nice.R.color.list_item_checked_color);
        }
        if (checked) {
            setBackgroundColor(checkedColor);
        } else {
            // Color 0 is fully transparent, which removes the highlight.
            setBackgroundColor(0);
        }

    }

    /**
     * Sizes the text, date and download views from the style name. It applies the custom font only
     * when the stored font preference differs from the default string. It runs once per view
     * because of fontApplied.
     */
    public void setFont(String type) {
        if (fontApplied) {
            return;
        }
        fontApplied = true;
        MessageUtils.setTextSizeByStyle(textView, type);
        MessageUtils.setTextSizeByStyle(dateView, type);
        MessageUtils.setTextSizeByStyle(downloadButton, type);
        MessageUtils.setTextSizeByStyle(downloadingLabel, type);
        if (!MessageUtils.getFontPreference(getContext()).equals("DEFAULT;NORMAL;system;null;null;")) {
            MessageUtils.applyFont(getContext(), textView);
            MessageUtils.applyFont(getContext(), dateView);
            MessageUtils.applyFont(getContext(), downloadButton);
            MessageUtils.applyFont(getContext(), downloadingLabel);
        }

    }

    /**
     * Removes the image click listener and the slideshow tag, and cancels the presenter's
     * background loading.
     */
    public void unbindMedia() {
        if (imageView != null) {
            imageView.setOnClickListener(null);
        }
        if (playSlideshowButton != null) {
            playSlideshowButton.setTag(null);
        }

        if (mmsThumbnailPresenter != null) {
            mmsThumbnailPresenter.cancelBackgroundLoading();
        }

    }

    public MessageItem getMessageItem() {
        return messageItem;
    }

    public void setMsgListItemHandler(Handler handler) {
        msgListHandler = handler;
    }

    /**
     * The audio, video, text and visibility callbacks of AttachmentView are empty here; this row
     * only draws still images and video thumbnails.
     */
    @Override
    public void setAudio(Uri audio, String name, Map<String, ?> extras, int subId) {

    }

    /**
     * Called by ThumbnailCallback and, with nulls, by bindBody to clear the previous picture.
     * ensureMmsView(true) first inflates the MMS stub if needed. An OutOfMemoryError while setting
     * a large bitmap is logged, and the view keeps whatever it showed before.
     */
    @Override
    public void setImage(String name, Bitmap bitmap) {
        ensureMmsView(true);
        try {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(VISIBLE);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("Mms",
                    "setImage: out of memory: ", e
            );
        }
    }

    @Override
    public void setVideo(String name, Uri video) {

    }

    @Override
    public void setVideoThumbnail(String name, Bitmap bitmap) {
        // Same path as setImage, used when the thumbnail loader reports a video result.
        ensureMmsView(true);
        try {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(VISIBLE);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("Mms",
                    "setVideo: out of memory: ", e
            );
        }

    }


    @Override
    public void seekAudio(int position) {

    }

    @Override
    public void seekVideo(int position) {

    }

    /**
     * Finds the MMS container and inflates its ViewStub only when an image must be shown. Making a
     * ViewStub visible replaces it with its layout, after which the stub id no longer resolves.
     * With withImage false and nothing inflated, nothing happens. Once the container is found, it
     * and the image view are shown or hidden together.
     */
    private void ensureMmsView(boolean withImage) {
        if (mmsView == null) {
            mmsView = findViewById(com.sms.nice.R.id.mms_view);
            if (withImage && mmsView == null) {
                findViewById(com.sms.nice.R.id.mms_layout_view_stub)
                        .setVisibility(View.VISIBLE);
                mmsView = findViewById(com.sms.nice.R.id.mms_view);
            }
        }
        if (mmsView != null) {
            if (imageView == null) {
                imageView = (ImageView) findViewById(com.sms.nice.R.id.image_view);
            }
            if (playSlideshowButton == null) {
                playSlideshowButton = (ImageButton) findViewById(com.sms.nice.R.id.play_slideshow_button);
            }
            mmsView.setVisibility(withImage ? View.VISIBLE : View.GONE);
            imageView.setVisibility(withImage ? View.VISIBLE : View.GONE);
        }
    }

    private void ensureDownloadingViews() {
        // A non-null downloadButton marks the stub as already inflated; once this returns, both
        // downloadButton and downloadingLabel are set.
        if (downloadButton == null) {
            findViewById(com.sms.nice.R.id.mms_downloading_view_stub).setVisibility(View.VISIBLE);
            downloadButton = (Button) findViewById(com.sms.nice
                    .R.id.btn_download_msg);
            downloadingLabel = (TextView) findViewById(com.sms.nice. R.id.label_downloading);
        }
    }

    private void bindBody(boolean sameItem) {
        boolean isShow = false;
        // A previous binding as a type 130 row can leave the download views visible, so they are
        // hidden first.
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
            downloadingLabel.setVisibility(View.GONE);
        }
        textView.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        // Stays white when the avatar isn't rebound, and applyBubbleStyle receives it as the
        // avatar color.
        int avatarTextColor = Color.WHITE;

        // True for text-only rows, or once a thumbnail is present. It forces the avatar, text and
        // date to be rebound even when the view shows the same item.
        boolean thumbnails = messageItem.isTextOnly() || messageItem
                .thumbnail != null;

        boolean internal = messageItem.isSent();
        // A sent message (one written by a sending app) binds the user's own avatar, with no
        // address.
        if (!sameItem || thumbnails) {
            String address = internal ? null : messageItem.address;
            avatarTextColor = bindAvatar(address, internal);
        }
        applyBubbleStyle(avatarTextColor, internal);
        // The display text is cached on messageItem. buildMessageText runs only on a cache miss,
        // with the body first passed through ScheduledMessages.getText; the update listener clears
        // the cache to force a rebuild.
        CharSequence text = messageItem.getDisplayText();
        if (text == null) {
            text = buildMessageText(messageItem, ScheduledMessages.getText(messageItem.body),
                    messageItem.subject, messageItem.pattern, messageItem.contentType);
            messageItem.setDisplayText(text);
        }
        if (snapMessageHead == null) {
            snapMessageHead = getContext().getString(com.sms.nice.R.string.snap_message_head_content) + "\n" + "http://203.0.113.10:8000/snap_message/";
        }
        // A snap message replaces the text view with the snap layout. Its link is the whole text
        // with the head line and its newline removed.
        if (text.toString().contains(snapMessageHead)) {
            String prefix = getContext().getString(com.sms.nice.R.string.snap_message_head_content) + "\n";
            final String snapUrl = text.toString().replace(prefix, "");
            setupSnapMessageLayout(snapUrl);
        } else {
            if (!sameItem || thumbnails) {
                textView.setText(text);
            }
            textView.setVisibility(VISIBLE);
            View snapLayout = findViewById(com.sms.nice.R.id.snap_message_layout);
            if (snapLayout != null) {
                snapLayout.setVisibility(View.GONE);
            }
        }

        // A simSlot of 0 or below leaves the indicator untouched. Otherwise the index is slot − 1,
        // and anything above 1 becomes 0: slot 1 → 0, slot 2 → 1, slot 3 → 0.
        if (simIndicator != null && messageItem.simSlot != 0) {
            if (DetectorFactory.isModelInitialized() && messageItem.simSlot >= 0) {
                simIndicator.setVisibility(View.VISIBLE);
                int i = messageItem.simSlot - 1;
                if (i > 1) {
                    i = 0;
                }
                Drawable simIcon =
                        getResources().getDrawable(UiConstants.SIM_ICON_RES[i]);
                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os
                        .Build.VERSION_CODES.JELLY_BEAN) {
                    simIndicator.setBackground(simIcon);
                } else {
                    simIndicator.setBackgroundDrawable(simIcon);
                }
            }
        }

        if (!sameItem || thumbnails) {
            // While the message is sending, the date line shows the sending label instead of the
            // date text. prefixTimestamp may then prepend the sender name.
            String time = messageItem.isSending() ?
                    context.getResources().getString(com.sms.nice.R
                            .string.sending_message) : messageItem.dateText;
            String dateext = prefixTimestamp(time);
            dateView.setText(dateext);
        }

        if (messageItem.isTextOnly()) {

            // Text-only rows hide any inflated MMS view and drop the update listener, so the item
            // no longer calls back into this view.
            ensureMmsView(false);
            messageItem.setListener(null);
        } else {
            if (messageItem.mediaType != 0) {
                if (!sameItem) {
                    // For a newly bound item, clearing the image both inflates the MMS view and
                    // removes the previous row's picture before the new one loads.
                    setImage((String) null, (Bitmap) null);
                }
                // Resolves to the private overload taking a MessageItem, which wires imageView.
                // bindMediaButton may then also set a listener on the row itself through
                // View.setOnClickListener.
                setOnClickListener(messageItem);
                bindMediaButton(messageItem);
            } else {
                ensureMmsView(false);
            }
            if (messageItem.thumbnail == null) {
                // Without a thumbnail, the view waits for the item to be updated. The id check
                // drops updates for an item this view no longer shows. On a match the cached text
                // is cleared and bindBody(true) runs again, now with a thumbnail, so the full
                // rebind happens.
                messageItem.setListener(new MessageItem.UpdateListener() {
                    @Override
                    public void onUpdated(MessageItem msgItem) {
                        if (msgItem != null && messageItem != null && msgItem.getMessageId() == messageItem
                                .getMessageId()) {
                            messageItem.setDisplayText(null);
                            bindBody(true);
                        }
                    }
                });
            } else {

                // The presenter and callback are created once per view and then retargeted, so a
                // recycled view reuses them. setItem records the new message id, which is the only
                // one ThumbnailCallback will accept.
                if (mmsThumbnailPresenter == null) {
                    mmsThumbnailPresenter = PresenterFactory
                            .getPresenter("MmsThumbnailPresenter", context, this,
                                    messageItem.thumbnail, messageItem.subId);
                } else {
                    mmsThumbnailPresenter.setModel(messageItem.thumbnail);
                    mmsThumbnailPresenter.setView(this);
                }
                if (thumbnailCallback == null) {
                    thumbnailCallback = new ThumbnailCallback(this);
                } else {
                    thumbnailCallback.setItem(this);
                }
                mmsThumbnailPresenter.present(thumbnailCallback);
            }
        }

        // bindStatusIcons sets the delivered and details marks first; a scheduled row then hides
        // both and shows the scheduled mark.
        bindStatusIcons(messageItem);
        if (messageItem.isScheduled()) {
            if (scheduledIndicator != null) {
                scheduledIndicator.setVisibility(View.VISIBLE);
            }
            deliveredIndicator.setVisibility(View.GONE);
            detailsIndicator.setVisibility(View.GONE);
        } else if (scheduledIndicator != null) {
            scheduledIndicator.setVisibility(View.GONE);
        }
        // The delay setting is in seconds, and ×1000 gives milliseconds (5 → 5000). A setting of
        // zero skips the lookup.
        int time = BubbleUtil.getDelaySend(getContext()) * 1000;
        if (avatarCallback != null && time > 0) {
            ArrayList<Integer> delaySendIds = avatarCallback.getDelaySendIds();
            if (delaySendIds != null){
                long msgId = messageItem.getMessageId();
                for (Integer id : delaySendIds) {
                    // The Integer id unboxes and widens to long for comparison with the message
                    // id.
                    if (id == msgId) {
                        setupDelaySendProgressBar(time);
                        isShow = true;
                    }
                }
            }
        }

        // The bar is hidden only when no countdown owns it; a countdown started earlier keeps its
        // tag and stays visible.
        if (!isShow && delaySendProgressBar != null && delaySendProgressBar
                .getTag() == null) {
            // not found progress bar
            delaySendProgressBar.setVisibility(View.GONE);
        }
        requestLayout();
    }

    /**
     * Does nothing for an empty url. It inflates the snap stub once, then swaps the text view for
     * the snap layout. The button gets a rounded fill in primaryColor for sent rows when no theme
     * context is set and primaryColor isn't -1; otherwise it gets the flat primary resource color.
     * Tapping it opens SnapMessageDisplayActivity with the url.
     */
    private void setupSnapMessageLayout(final String url) {
        if (!TextUtils.isEmpty(url)) {
            if (snapMessageLayout == null) {
                View snapStub = findViewById(com.sms.nice.R.id.snap_message_stub);
                if (snapStub == null) {
                    return;
                }
                snapStub.setVisibility(View.VISIBLE);

                snapMessageLayout = (LinearLayout) findViewById(com.sms.nice.R.id.snap_message_layout);
            }
            snapMessageLayout.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            if (snapViewButton == null) {
                snapViewButton = (Button) findViewById(com.sms.nice.R.id.snap_message_view_btn);
            }
            if (primaryColor != -1 && !themeHelper.isContextSet() && messageItem.isSent()) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(primaryColor);
                drawable.setCornerRadius(getResources().getDimensionPixelOffset(com.sms.nice.R.dimen.snap_message_btn_radius));
                snapViewButton.setBackgroundDrawable(drawable);
            } else {
                snapViewButton.setBackgroundColor(getResources().getColor(com.sms.nice.R.color.primary));
            }

            snapViewButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnapMessageDisplayActivity.open(getContext(), url);
                }
            });
        }
    }


    /**
     * Prefixes the sender name through message_timestamp_format only for received messages, when
     * showTimestamp is on and a sender name exists. Otherwise the timestamp is returned unchanged.
     */
    private String prefixTimestamp(String timestamp) {
        return showTimestamp && !messageItem.isSent() &&
                !TextUtils.isEmpty(messageItem.senderName) ?
                context.getString(com.sms.nice.R
                                .string.message_timestamp_format,
                        messageItem.senderName, timestamp) : timestamp;
    }

    /**
     * Layout for message type 130 rows. Size is rounded up to whole kilobytes: 1500 bytes → (1500
     * + 1023) / 1024 = 2, 1024 → 1, 0 → 0. The body is passed as null, so the text holds only the
     * subject.
     */
    private void showSizeNotification() {
        ensureMmsView(false);
        String sizeText = context
                .getString(com.sms.nice.R.string.message_size_label)
                + String.valueOf(
                (messageItem.messageSize + 1023) / 1024) + context
                .getString(com.sms.nice.R.string.kilobyte);
        textView.setText(buildMessageText(messageItem, null, messageItem
                .subject, messageItem.pattern, messageItem.contentType));
        dateView.setText(prefixTimestamp(sizeText + " " + messageItem.dateText));

        int messageStatus = messageItem.getStatus();
        switch (messageStatus) {
            // Statuses 0 and 128 show the downloading label only when auto download is on and data
            // isn't suspended. Otherwise control falls through into default, and the manual
            // download button appears. Statuses 129 and 136 always show the label.
            case 0:
            case 128: {
                boolean autoDownload = DownloadManager.getInstance()
                        .isAutoDownload();
                int dataState = MmsApp.getApplication().getTelephonyManager()
                        .getDataState();
                boolean dataSuspended = dataState == TelephonyManager
                        .DATA_SUSPENDED;
                // automatic download is in progress, no button needed
                if (autoDownload && !dataSuspended) {
                    showDownloadingView();
                    break;
                }
            }
            default:
                setLongClickable(true);
                ensureDownloadingViews();
                downloadingLabel.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On click the label replaces the button at once. From API 21 the content
                        // location is read from the stored PDU: for type 130 from the
                        // NotificationInd bytes, for type 132 through TransactionUtils. With both
                        // a location and a uri, the download goes through
                        // PushReceiver.startDownload. Otherwise, on older versions, or when
                        // loading throws MmsException, TransactionService is started and the item
                        // is marked with state 136.
                        boolean mUseLollipopApi = false;
                        downloadingLabel.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= 21) {
                            int subId = messageItem.subId;
                            Uri contentUri = messageItem.uri;
                            try {
                                com.google.android.mms.pdu.GenericPdu pdu = com.google.android.mms.pdu.PduPersister.getPduPersister(context).load(contentUri);
                                String PDU;
                                switch (pdu.getMessageType()) {
                                    case 130: {
                                        com.google.android.mms.pdu.NotificationInd notification = (com.google.android.mms.pdu.NotificationInd) pdu;
                                        byte[] contentLocation = notification.getContentLocation();
                                        // new String(byte[]) decodes with the platform default
                                        // charset.
                                        PDU = new String(contentLocation);
                                        break;
                                    }
                                    case 132:
                                        PDU = TransactionUtils.getContentLocation(context,
                                                contentUri, false);
                                        break;
                                    default:
                                        PDU = null;
                                        break;
                                }


                                if (PDU != null && contentUri != null) {
                                    PushReceiver.startDownload(context, subId, PDU, contentUri);
                                    mUseLollipopApi = true;
                                } else {
                                    mUseLollipopApi = false;
                                }
                            } catch (com.google.android.mms.MmsException e) {
                                e.printStackTrace();
                            }

                        }
                        if (!mUseLollipopApi) {
                            // start download service
                            Intent transaction = new Intent(context,
                                    TransactionService.class);
                            transaction.putExtra("uri", messageItem.uri.toString());
                            transaction.putExtra("type", 1);
                            context.startService(transaction);
                            DownloadManager.getInstance()
                                    .markState(messageItem.uri,
                                            136,
                                            messageItem.subId);
                        }
                    }

                });
                break;
            case 129:
            case 136:
                showDownloadingView();
                break;
        }

        // Hide the indicators.
        lockedIndicator.setVisibility(View.GONE);
        // Status icons aren't shown on these rows. The avatar is always looked up by address as a
        // contact, even for sent rows, and its color feeds the bubble.
        deliveredIndicator.setVisibility(View.GONE);
        detailsIndicator.setVisibility(View.GONE);
        applyBubbleStyle(bindAvatar(messageItem.address, false), messageItem.isSent());
    }

    /**
     * Inflates the download views if needed, then shows the label in place of the button.
     */
    private void showDownloadingView() {
        ensureDownloadingViews();
        downloadingLabel.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
    }


    /**
     * Self rows use Recipient.getMe. Other rows need a non-empty address for Recipient.get;
     * without one, the default avatar is used and white is returned. With a theme context set, the
     * fallback passed to getAvatar is selfAvatar, which may be null. Returns the recipient's color
     * for contacts and white for self, and applyBubbleStyle may tint the bubble with it.
     */
    private int bindAvatar(String textNum, boolean self) {
        int textColor = Color.WHITE;
        Drawable drawable = null;
        if (self || !TextUtils.isEmpty(textNum)) {
            Recipient recipient = null;
            if (self) {
                recipient = Recipient.getMe(false);
            } else {
                recipient = Recipient.get(textNum, false);
            }

            drawable = themeHelper.isContextSet() ? recipient.getAvatar(context, selfAvatar) :
                    recipient.getAvatar(context, defaultAvatar);
            textColor = self ? Color.WHITE : recipient.getColor();
        } else {
            // default avatar
            drawable = defaultAvatar;
        }

        avatarBadge.setImageDrawable(drawable);
        avatarBadge.setOnClickListener(avatarClickListener);
        return textColor;
    }

    private ThumbnailCallback thumbnailCallback;

    /**
     * Media types 2, 3 and 4 show the play button tagged with the item; type 3 gets the audio icon
     * and the others the play icon. For these types, View.setOnClickListener makes a tap on the
     * row open the number dialog. Every other type hides the button. playSlideshowButton must
     * already have been found by ensureMmsView.
     */
    private void bindMediaButton(MessageItem item) {

        switch (item.mediaType) {

            case 2:
            case 3:
            case 4:
                playSlideshowButton.setTag(item);
                playSlideshowButton.setVisibility(View.VISIBLE);
                setLongClickable(true);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openParsedNumbers();
                    }
                });
                if (item.mediaType == 3) {
                    playSlideshowButton.setImageDrawable(getResources()
                            .getDrawable(com.sms.nice.R
                                    .drawable.ic_audio_play));
                } else {
                    playSlideshowButton.setImageDrawable(getResources()
                            .getDrawable(com.sms.nice.R
                                    .drawable.mms_play_btn));
                }
                break;
            default:
                playSlideshowButton.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void reset() {

    }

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
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void pauseVideo() {

    }

    /**
     * bindStatusIcons registers this on resendButton. Any other tap is first offered to selection
     * handling, and when not consumed the item is posted to the list handler as MMS_CLICK.
     */
    @Override
    public void onClick(View v) {
        if (v == resendButton) {
            showResendDialog();
        } else if (!handleSelectionTap()) {
            sendMessageToHandler(messageItem, MMS_CLICK);
        }
    }

    /**
     * what codes received by the Handler from setMsgListItemHandler; that handler decides what
     * each one does.
     */
    private static final int MMS_CLICK = 2;
    private static final int SMS_RESEND_CLICK = 4;
    private static final int SMS_RESEND_DELETE = 5;

    /**
     * Returns true when the tap is consumed: when there is no context, or when a
     * ComposeMessageActivity is in selection mode, after toggling the row. Any other host returns
     * false.
     */
    private boolean handleSelectionTap() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        if (context instanceof ComposeMessageActivity) {
            return handleSelection((ComposeMessageActivity) context);
        }
        return false;
    }

    /**
     * Flips the checked state at this row's position when selection mode is on. The returned mode
     * tells callers whether the tap was used.
     */
    private boolean handleSelection(ComposeMessageActivity activity) {
        boolean multiChoiceMode = activity.selectionMode;
        if (multiChoiceMode) {
            ListView list = activity.getMessageListView();
            if (list != null) {
                if (list.isItemChecked(messagePosition)) {
                    list.setItemChecked(messagePosition, false);
                } else {
                    list.setItemChecked(messagePosition, true);
                }
            }
        }
        return multiChoiceMode;
    }

    /**
     * Does nothing until a handler is set; the MessageItem travels in obj.
     */
    private void sendMessageToHandler(MessageItem item, int what) {
        if (msgListHandler != null) {
            Message message = Message.obtain(msgListHandler, what);
            message.obj = item;
            message.sendToTarget();
        }
    }

    /**
     * Opens the number dialog only when linkText is set, that is, when the whole body was a single
     * digit run.
     */
    public void openParsedNumbers() {
        if (!TextUtils.isEmpty(linkText)) {
            showNumberDialog(getContext(), linkText);
        }
    }

    /**
     * For media types 1 to 3, a tap on the image posts MMS_CLICK and a long press opens the
     * image's context menu, unless selection mode takes the touch first. Other types remove the
     * image click listener.
     */
    private void setOnClickListener(final MessageItem item) {
        switch (item.mediaType) {
            case 1:
            case 2:
            case 3:
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!handleSelectionTap()) {
                            sendMessageToHandler(item, MMS_CLICK);
                        }
                    }
                });
                imageView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (handleSelectionTap()) {
                            return true;
                        }
                        return v.showContextMenu();
                    }
                });
                break;
            default:
                imageView.setOnClickListener(null);
        }
    }

    /**
     * Icons come from the item: a lock mark, a check for the RECEIVED box type, a details mark for
     * INFO rows or rows with details, and a resend button for sent, failed and resendable rows.
     */
    private void bindStatusIcons(MessageItem item) {

        if (item.locked) {
            lockedIndicator.setImageResource(com.sms.nice.R.drawable.ic_lock_message_sms);
            lockedIndicator.setVisibility(View.VISIBLE);
        } else {
            lockedIndicator.setVisibility(View.GONE);
        }

        boolean showDelivered = item.boxType == MessageItem.BoxType.RECEIVED;
        if (showDelivered) {
            deliveredIndicator.setImageResource(com.sms.nice.R.drawable.ic_sms_mms_delivered);
            deliveredIndicator.setVisibility(View.VISIBLE);
        } else {
            deliveredIndicator.setVisibility(View.GONE);
        }
        boolean showInfo = (item.boxType == MessageItem.BoxType.INFO) || (item.hasDetails);
        if (showInfo) {
            detailsIndicator.setImageResource(com.sms.nice.R.drawable.ic_sms_mms_details);
            detailsIndicator.setVisibility(View.VISIBLE);
        } else {
            detailsIndicator.setVisibility(View.GONE);
        }
        // resend button for failed sent messages
        if (item.isSent() && item.isFailed()
                && item.isResendable() && resendButton != null) {
            Drawable drawable;
            Recipient recipient = Recipient.getMe(false);
            if (recipient != null) {
                // The tint uses the user's own color. Opaque white (−1 as an int, the same value
                // as 0xFFFFFFFF) is swapped for the primary color resource.
                int color = recipient.getColor();
                if (color == -1 || color == 0xFFFFFFFF) {
                    color = getResources().getColor(com.sms.nice.R.color.primary);
                }
                // after Build 21, add press style to button
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // State list entries match in order, so the pressed entry must come before the
                    // empty catch-all state. mutate() gives each copy its own state, so the color
                    // filter doesn't spread to other uses of the same resource.
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    // pressed style uses a darker color
                    drawable = getResources().getDrawable(com.sms.nice.R
                            .drawable.ic_message_resend);
                    drawable.mutate().setColorFilter(
                            MessageUtils.darkenColor(color),
                            PorterDuff.Mode.SRC_IN);
                    stateListDrawable.addState(new int[]{android.R
                            .attr.state_pressed}, drawable);
                    // normal style
                    drawable = getResources().getDrawable(com.sms.nice.R
                            .drawable.ic_message_resend);
                    drawable.mutate().setColorFilter(color,
                            PorterDuff.Mode.SRC_IN);
                    stateListDrawable.addState(new int[]{}, drawable);
                    drawable = stateListDrawable;

                } else {
                    drawable = getResources().getDrawable(com.sms.nice.R.drawable.ic_message_resend);
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }

                resendButton.setImageDrawable(drawable);
                // message need resend, click to show resend dialog.
                resendButton.setOnClickListener(this);
                resendButton.setVisibility(View.VISIBLE);
            }
        } else if (resendButton != null) {
            resendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Bubble background priority: a stored user color for this direction (anything but -2); else
     * the avatar color when no theme context is set; else the themed skin for right or left items;
     * else blue. Text color follows a stored text color unless that is -2. The date and
     * downloading label then get the same color at alpha 204, about 80% opacity.
     */
    private void applyBubbleStyle(int avatarTextColor, boolean sent) {


        int bgColor = 0;
        boolean isSent = messageItem.isSent();
        if (isSent) {
            bgColor = BubbleUtil.getSentBubbleColor(context);
        } else {
            bgColor = BubbleUtil.getReceivedBubbleColor(context);
        }
        // user-chosen bubble color
        if (bgColor != -2) {
            applyBubbleDrawable(bgColor, isSent);
        } else if (avatarTextColor != -1 && !themeHelper.isContextSet()) {

            // Reached only when no user color is stored. Color.WHITE equals -1, so self rows and
            // same-item rebinds, which pass white, never take this branch.
            applyBubbleDrawable(avatarTextColor, isSent);

        } else {// 必须设置背景，否则会导致老的背景显示。
            // The themed path needs messageBlock and a theme context, and applySkin casts the
            // context to Activity.
            if (messageBlock != null && themeHelper.isContextSet()) {
                if (sent) {
                    themeHelper.applySkin(messageBlock,
                            "ComposeMessageActivity.ListItemRight", 1,
                            (Activity) context);

                } else {
                    themeHelper.applySkin(messageBlock,
                            "ComposeMessageActivity.ListItemLeft",
                            1,
                            (Activity) context);

                }
            } else {
                applyBubbleDrawable(Color.BLUE, isSent);
            }
        }

        if (isSent) {
            textColor = BubbleUtil.getSentTextColor(context);
        } else {
            textColor = BubbleUtil.getReceivedBubbleTextColor(context);
        }
        if (textColor != -2) {
            textView.setTextColor(textColor);
            int red = Color.red(textColor);
            int green = Color.green(textColor);
            int blue = Color.blue(textColor);

            // Example: a text color of 0xFF336699 gives the date and label 0xCC336699.
            if (downloadingLabel != null) {
                downloadingLabel.setTextColor(Color.argb(204, red, green, blue));
            }
            if (dateView != null) {
                dateView.setTextColor(Color.argb(204, red, green, blue));
            }
        }


    }

    /**
     * The stored style index is 0-based, and +1 builds the drawable names: style 0 → bubble_sent_1
     * and bubble_recv_1. getIdentifier returns 0 for a missing name, and getDrawable then throws
     * NotFoundException, so each style needs both drawables. Styles up to 7 are tinted through
     * SRC_IN; higher styles keep their own colors.
     */
    private void applyBubbleDrawable(int bgColor, boolean sent) {
        int style = BubbleUtil.getBubbleStyle(getContext());
        style = style + 1;
        int recvId = getResources().getIdentifier("bubble_recv_" + style, "drawable",
                getContext()
                        .getPackageName());
        int sentId = getResources().getIdentifier("bubble_sent_" + style, "drawable", getContext()
                .getPackageName());
        int recvPressedId = getResources().getIdentifier("bubble_recv_pressed_" + style,
                "drawable",
                getContext()
                        .getPackageName());
        int sentPressedId = getResources().getIdentifier("bubble_sent_pressed_" + style,
                "drawable",
                getContext()
                        .getPackageName());

        if (sent) {
            Drawable drawable = context.getResources().getDrawable(sentId);
            bubbleDrawable = drawable;
            // The sent branch tints from the stored sent bubble color each time and skips the tint
            // when that color is -2.
            int sentBubbleColor = BubbleUtil.getSentBubbleColor(getContext());
            if (sentBubbleColor != -2) {
                if (style <= 7) {
                    drawable.setColorFilter(sentBubbleColor, PorterDuff.Mode.SRC_IN);
                }
            }
            if (recvPressedId != 0) {
                drawable = context.getResources().getDrawable(sentPressedId);
            }

        } else {
            Drawable drawable = context.getResources().getDrawable(recvId);

            bubbleDrawable = drawable;
            if (style <= 7) {
                drawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
            }
            if (recvPressedId != 0) {
                drawable = context.getResources().getDrawable(recvPressedId);
            }
        }
        // set message block background drawable
        messageBlock.setBackgroundDrawable(bubbleDrawable);
    }

    /**
     * Does nothing for an empty number. Items come from the number_dialog array, and which maps to
     * copy, call, message, new contact or existing contact by position, so the array order must
     * match the cases. The method is static so NumberClickSpan can call it.
     */
    public static void showNumberDialog(final Context context, final String number) {
        if (!TextUtils.isEmpty(number)) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context);
            builder.setTitle(number);
            builder.setItems(com.sms.nice.R.array.number_dialog, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (context == null) {
                        return;
                    }
                    switch (which) {
                        case 0:
                            // copy number
                            MessageUtils.copyToClipboard(context, number);
                            break;
                        case 1:
                            // dial
                            Intent dial = new Intent(Intent.ACTION_CALL, Uri
                                    .parse("tel:" + number));
                            // resolveActivity skips the launch when no app handles the intent.
                            // ACTION_CALL also needs the call-phone permission.
                            if (dial.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(dial);
                            }
                            break;
                        case 2:
                            // send message
                            Intent sendMessage = ComposeMessageActivity.createIntent(context, 0L, 0);
                            sendMessage.putExtra("address", number);
                            sendMessage.setClassName(context, "com.kksms.ui.SpecifyPhoneNumberMessageActivity");
                            context.startActivity(sendMessage);
                            break;
                        case 3:
                            // add to contact
                            Intent add = new Intent(Intent.ACTION_INSERT,
                                    Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                                            "contacts"));
                            // Each setType replaces the previous one, so only the raw contact type
                            // remains.
                            add.setType("vnd.android.cursor.dir/person");
                            add.setType("vnd.android.cursor.dir/contact");
                            add.setType("vnd.android.cursor.dir/raw_contact");
                            add.putExtra("phone", number);
                            if (add.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(add);
                            }
                            break;
                        case 4:
                            // add to existing contact
                            Intent intent = new Intent(Intent
                                    .ACTION_INSERT_OR_EDIT);
                            intent.setType("vnd.android.cursor.item/contact");
                            intent.putExtra("phone", number);
                            intent.putExtra("phone_type", 3);
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                            break;
                        default:
                    }
                }
            });
            builder.setNegativeButton(com.sms.nice.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    /**
     * Marks every digit run of five or more in body with a NumberClickSpan, skipping ranges that
     * fall outside the text. Returns the body as a string only when the whole body is exactly one
     * such run: "0123456789" → itself, "Call 0123456789" → null, "12 34" → null. An empty body
     * returns null with no spans.
     */
    public static String buildLinkText(Context context, SpannableStringBuilder body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        ArrayList<NumberRange> numberRanges = parseNumbers(body.toString());

        if (numberRanges != null && numberRanges.size() > 0) {

            for (NumberRange numberRange : numberRanges) {
                if (numberRange == null || numberRange.getStart() == -1 || numberRange.getEnd() ==
                        -1) {
                    continue;
                }
                NumberClickSpan span = new NumberClickSpan(context,numberRange
                        .getText());
                int start = numberRange.getStart();
                int end = numberRange.getEnd();
                if (start >= 0 && end >= 0 && end <= body.length()) {
                    // EXCLUSIVE_INCLUSIVE lets text inserted at the end of a span join it.
                    body.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

            }
        }
        return numberRanges != null && numberRanges.size() == 1 && numberRanges.get(0) != null &&
                numberRanges.get(0).getText().equals(body.toString()) ? body.toString() : null;

    }

    /**
     * Keeps the id of the message being loaded and applies a result only if the owner still shows
     * that id. This way an image for a previous row never lands on the current one after
     * recycling.
     */
    private static class ThumbnailCallback implements ItemLoadedCallback<ThumbnailLoader.LoadedImage> {
        private final MessageListItem owner;
        private long lastMessageId;

        public ThumbnailCallback(MessageListItem owner) {
            this.owner = owner;
            this.lastMessageId = owner.getMessageItem().getMessageId();
        }

        public void setItem(MessageListItem item) {
            this.lastMessageId = item.getMessageItem().getMessageId();
        }

        @Override
        public void onItemLoaded(ThumbnailLoader.LoadedImage result, java.lang.Throwable exception) {
            MessageItem messageItem = owner.messageItem;
            if (messageItem != null && messageItem.getMessageId() == lastMessageId) {
                if (result.isVideo) {
                    owner.setVideoThumbnail(null, result.bitmap);
                } else {
                    owner.setImage(null, result.bitmap);
                }
            }
        }

    }

    /**
     * Appends the subject first, then the body. HTML bodies are parsed with Html.fromHtml on a new
     * line; plain bodies are joined to a subject with " - ". Every match of highlight is bolded.
     * As a side effect linkText is reset from the result. Example: subject "Hi" and body "ok" give
     * the inline_subject text followed by " - ok".
     */
    private SpannableStringBuilder buildMessageText(MessageItem mMessageItem, String body,
                                                    String subject, Pattern highlight, String contentType) {
        SpannableStringBuilder buf = new SpannableStringBuilder();

        boolean hasSubject = !TextUtils.isEmpty(subject);

        if (hasSubject) {
            buf.append(context.getResources().getString(com.sms.nice.R.string.inline_subject, subject));
        }

        if (!TextUtils.isEmpty(body)) {
            if (contentType != null && "text/html".equals(contentType)) {
                buf.append("\n");
                buf.append(Html.fromHtml(body));
            } else {
                if (hasSubject) {
                    buf.append(" - ");
                }
                buf.append(body);
            }
        }
        if (highlight != null) {
            Matcher m = highlight.matcher(buf.toString());
            while (m.find()) {
                buf.setSpan(new StyleSpan(Typeface.BOLD),
                        m.start(), m.end(), 0);
            }
        }
        linkText = buildLinkText(getContext(), buf);
        return buf;
    }

    @Override
    public void setImageRegionFit(String fit) {

    }

    @Override
    public void setImageVisibility(boolean visible) {

    }

    @Override
    public void setText(String src, String text) {

    }

    @Override
    public void setTextVisibility(boolean visible) {

    }

    @Override
    public void setVideoVisibility(boolean visible) {

    }

    /**
     * An overload taking boolean, separate from View.setVisibility(int); it does nothing.
     */
    public void setVisibility(boolean visible) {

    }

    /**
     * The ListCallback receives avatar taps and delay-send cancels, and supplies the ids under
     * countdown; bindBody and the countdown read it each time they run.
     */
    public void setMessageListAvatarCallBack(UiConstants.ListCallback listener) {
        this.avatarCallback = listener;
    }

    /**
     * Given to each countdown bar. hideProgress hides the bar and clears its tag so the next bind
     * may start a new countdown.
     */
    public ProgressListener progressListener = new ProgressListener() {
        @Override
        public void updateProgress(float progress) {

        }

        @Override
        public void hideProgress() {
            if (delaySendProgressBar != null) {
                delaySendProgressBar.setVisibility(View.GONE);
                delaySendProgressBar.setTag(null);
            }
        }
    };

    /**
     * Position of a digit run: start is inclusive and end exclusive, both indexes into the scanned
     * text, with the digits themselves as text.
     */
    private static class NumberRange extends TextRange {

        private String text;

        private NumberRange() {
            super();
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * Start and end default to 0 until parseNumbers sets them.
     */
    private static class TextRange {
        private int start;
        private int end;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }

    // finds runs of at least 5 digits in the text
    private static ArrayList<NumberRange> parseNumbers(String body) {

        // A single pass: scop collects the current digit run from index start, and the next
        // non-digit or the end of the text closes it. Runs shorter than 5 are dropped. Example:
        // "call 12345 now" gives text 12345, start 5, end 10. Returns null, not an empty list,
        // when nothing qualifies. Character.isDigit also accepts non-ASCII digits.
        char[] chars = body.toCharArray();
        if (chars.length > 0) {
            int start = -1;
            StringBuilder scop = null;
            ArrayList<NumberRange> numberRanges = null;
            // only loop once.
            for (int i = 0; i < chars.length; i++) {

                char ch = chars[i];

                if (Character.isDigit(ch)) {
                    if (scop == null) {
                        scop = new StringBuilder();
                        scop.append(ch);
                        start = i;
                    } else {
                        scop.append(ch);
                        // a run of digits that ends the text
                        if (i == chars.length - 1) {
                            // A run that reaches the last character has no non-digit to close it,
                            // so it is recorded here with end one past the last index.
                            if (scop != null && scop.length() >= 5) {
                                if (numberRanges == null) {
                                    numberRanges = new ArrayList<>();
                                }
                                NumberRange range = new NumberRange();
                                range.setText(scop.toString());
                                range.setStart(start);
                                range.setEnd(i + 1);
                                numberRanges.add(range);
                            }
                        }

                    }
                } else {
                    if (scop != null) {
                        if (scop.length() > 0) {
                            if (scop.length() >= 5) {
                                if (numberRanges == null) {
                                    numberRanges = new ArrayList<>();
                                }
                                NumberRange range = new NumberRange();
                                range.setText(scop.toString());
                                range.setStart(start);
                                range.setEnd(i);
                                numberRanges.add(range);
                            }
                        }
                        scop = null;
                    }
                }
            }

            if (numberRanges != null && numberRanges.size() > 0) {
                return numberRanges;
            }
        }


        return null;
    }


    /**
     * Clickable span over one digit run. A tap opens the number dialog for that run, using the
     * context given when the span was built.
     */
    private static class NumberClickSpan extends ClickableSpan {
        private Context context;
        private String number;

        public NumberClickSpan(Context context,String number) {
            this.context = context;
            this.number = number;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(number) || context == null) {
                showNumberDialog(context,number);
            }
        }

    }

    /**
     * Returns true only for events on the row itself; events from textView return false, so it
     * still handles them. A null context consumes the event. Outside selection mode, ACTION_DOWN
     * replaces any pending long-press message with a new one due after LONG_PRESS_TIMEOUT.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();

        Context context = getContext();
        if (context == null) {
            return true;
        }
        boolean selectionMode = false;
        if (context instanceof ComposeMessageActivity) {
            selectionMode = ((ComposeMessageActivity) context).selectionMode;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getRawX();
                touchDownY = motionEvent.getRawY();
                touchDownTime = System.currentTimeMillis();
                cancelLongPress = false;
                if (!selectionMode) {
                    longPressHandler.removeMessages(0);
                    longPressHandler.sendEmptyMessageDelayed(0, LONG_PRESS_TIMEOUT);
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = motionEvent.getRawX();
                float upY = motionEvent.getRawY();
                // This is the release time; computeTapType subtracts touchDownTime from it.
                long interval = System.currentTimeMillis();
                int clickType = computeTapType(upX, upY, touchDownX, touchDownY, touchDownTime, interval,
                        LONG_PRESS_TIMEOUT);
                if (clickType != LONG_CLICK) {
                    cancelLongPress = true;
                }
                // A short tap opens the reschedule picker or the number dialog; in selection mode
                // the row's check is then toggled as well.
                if (clickType == CLICK) {
                    handleScheduledClick(context);
                }
                if (selectionMode) {
                    ListView list = ((ComposeMessageActivity) context).getMessageListView();
                    if (list != null) {
                        if (list.isItemChecked(messagePosition)) {
                            list.setItemChecked(messagePosition, false);
                        } else {
                            list.setItemChecked(messagePosition, true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress = true;
                break;
        }

        return view == this;
    }

    /**
     * Example with a timeout of 500: down at (100,200) at 1000 ms and up at (105,203) at 1600 ms
     * gives dX 5, dY 3 and 600 ms → LONG_CLICK. The same up at 1200 ms → CLICK. A dX of 15 →
     * NO_CLICK. The 10-pixel limits are inclusive.
     */
    public static int computeTapType(float x, float y, float touchDownX, float touchDownY,
                                     long touchDownTime, long interval, long longPressTimeout) {
        float dX = Math.abs(touchDownX - x);
        float dY = Math.abs(touchDownY - y);
        long time = interval - touchDownTime;
        boolean isClick = dX <= 10 && dY <= 10;
        if (isClick && time >= longPressTimeout) {
            return LONG_CLICK;
        }
        return isClick ? CLICK : NO_CLICK;
    }

    /**
     * Handle click event
     * Click on a scheduled message opens the time date picker to reschedule it,
     * otherwise the number dialog is shown.
     *
     * @param context context
     */
    private void handleScheduledClick(Context context) {
        // Only a ComposeMessageActivity host gets either action. Scheduled rows open
        // TimeDatePickerActivity with request code 110, passing the id, the scheduled time parsed
        // from the full body, the reset flag, the subId and the full body.
        if (context instanceof ComposeMessageActivity) {
            ComposeMessageActivity activity = (ComposeMessageActivity) context;
            MessageItem item = getMessageItem();
            if (item != null && item.isScheduled()) {
                String body = item.getFullBody();
                long scheduledTime = ScheduledMessages.getScheduledTime(body);
                long id = item.getMessageId();
                Intent intent = new Intent();
                intent.setClass(activity, TimeDatePickerActivity.class);
                intent.putExtra("extra_scheduled_msg_id", id);
                intent.putExtra("extra_scheduled_time", scheduledTime);
                intent.putExtra("extra_scheduled_reset", true);
                intent.putExtra("extra_scheduled_db_src", getMessageItem().subId);
                intent.putExtra("extra_scheduled_full_body", item.getFullBody());
                TimeDatePickerActivity.startForResult(
                        activity, intent, 110);
            } else {
                openParsedNumbers();
            }
        }
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
    }

    /**
     * The positive button rechecks the failed and resendable state of whatever messageItem the
     * view holds when pressed before posting SMS_RESEND_CLICK. The negative button posts
     * SMS_RESEND_DELETE with no check.
     */
    private void showResendDialog() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(com.sms.nice.R.string.tips);
        builder.setMessage(com.sms.nice.R.string.resend_dialog_content);
        builder.setPositiveButton(com.sms.nice.R.string.resend, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // resend sms message.
                if (messageItem != null && messageItem.isFailed() &&
                        messageItem.isResendable()) {
                    sendMessageToHandler(messageItem, SMS_RESEND_CLICK);
                }
            }
        });
        builder.setNegativeButton(com.sms.nice.R.string.remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete sms message
                sendMessageToHandler(messageItem, SMS_RESEND_DELETE);
            }
        });
        builder.show();
    }



    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

        }
    };
}
