package com.sms.nice.smspopup.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.smspopup.ui.avatar.AvatarPopup;
import com.sms.nice.smspopup.util.ContactPhotoLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The popup over whatever is on screen: sender, time and text of a received message, with
 * Reply (the compose screen for the sender) and Close (the next queued message, or away).
 * It takes one message as extras (PopupMessage.toBundle) or a queue of them in sms_data_bundle
 * (from the avatar bubble, with EXTRA_AVATAR_MODE and EXTRA_AVATAR_COLOR). In avatar mode (that
 * extra, or the floating avatar setting) the popup, when closed, leaves its unread messages in the
 * bubble; Reply opens quick reply when it is switched on, and reading a message takes it out of
 * the bubble.
 */
public class SmsPopupActivity extends Activity {

    /** The contact picture shown when a sender has no photo; the avatar bubble uses it too. */
    public static Drawable CONTACT_ICON_FRAME;

    /**
     * Weak references let a destroyed popup be collected even if it was never removed. Every
     * access is synchronized on the list.
     */
    private static final List<WeakReference<SmsPopupActivity>> open =
            new ArrayList<WeakReference<SmsPopupActivity>>();

    private final ArrayList<PopupMessage> messages = new ArrayList<PopupMessage>();
    private int current;
    private int avatarColor = -1;
    private boolean avatarMode;

    private ImageView photoView;
    private TextView fromView;
    private TextView timeView;
    private TextView countView;
    private TextView bodyView;

    /** Closes every popup that is open. */
    public static void finishAll() {
        synchronized (open) {
            for (WeakReference<SmsPopupActivity> ref : open) {
                SmsPopupActivity activity = ref.get();
                // Popups that are already finishing are skipped.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            // The list is emptied here, and each popup's onDestroy also prunes it.
            open.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_popup);
        // This is loaded once per process into the static field, which the avatar bubble shares.
        if (CONTACT_ICON_FRAME == null) {
            CONTACT_ICON_FRAME = getResources().getDrawable(R.drawable.ic_contact_picture);
        }
        photoView = (ImageView) findViewById(R.id.popup_photo);
        fromView = (TextView) findViewById(R.id.popup_from);
        timeView = (TextView) findViewById(R.id.popup_time);
        countView = (TextView) findViewById(R.id.popup_count);
        bodyView = (TextView) findViewById(R.id.popup_body);
        findViewById(R.id.popup_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });
        findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close steps through the queue. Only on the last message does it hand off to the
                // bubble and finish.
                if (current + 1 < messages.size()) {
                    showMessage(current + 1);
                } else {
                    showAvatarBubble();
                    finish();
                }
            }
        });
        // The popup registers before the early finish below, so finishAll can still reach it;
        // onDestroy takes it out again.
        synchronized (open) {
            open.add(new WeakReference<SmsPopupActivity>(this));
        }
        // The preference is the default, and an EXTRA_AVATAR_MODE extra in the intent overrides it
        // in addMessages.
        avatarMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_popup_avatar_key), false);
        addMessages(getIntent());
        // An intent with neither a queue nor a sender address has nothing to show.
        if (messages.isEmpty()) {
            finish();
            return;
        }
        showMessage(0);
        if (getIntent().getBooleanExtra("EXTRA_AVATAR_MODE", false)) {
            // opened from the bubble: it slides into the popup's picture
            photoView.post(new Runnable() {
                @Override
                public void run() {
                    // This runs after layout. Before layout the picture's width, height and screen
                    // position are all 0.
                    int[] at = photoCenter();
                    AvatarPopup.getInstance(getApplicationContext()).animateTo(at[0], at[1]);
                }
            });
        }
    }

    /**
     * Screen coordinates of the picture's centre. For example, a picture at (40, 100) sized 80x80
     * gives (80, 140).
     */
    private int[] photoCenter() {
        int[] at = new int[2];
        photoView.getLocationOnScreen(at);
        at[0] += photoView.getWidth() / 2;
        at[1] += photoView.getHeight() / 2;
        return at;
    }

    /** In avatar mode the unread messages wait in the bubble, which slides out of the picture. */
    private void showAvatarBubble() {
        if (avatarMode && AvatarPopup.instance != null) {
            int[] at = photoCenter();
            AvatarPopup.instance.setTargetPosition(at[0], at[1]);
            AvatarPopup.instance.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New messages are appended after the queue and the first new one is shown. When the
        // intent adds none, the current message stays.
        int before = messages.size();
        addMessages(intent);
        if (messages.size() > before) {
            showMessage(before);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (open) {
            // The loop runs backwards so remove(i) skips nothing. It also drops references whose
            // popup was collected.
            for (int i = open.size() - 1; i >= 0; i--) {
                SmsPopupActivity activity = open.get(i).get();
                if (activity == null || activity == this) {
                    open.remove(i);
                }
            }
        }
        super.onDestroy();
    }

    private void addMessages(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        // Keys absent from this intent keep the values set earlier. A colour of -1 leaves the
        // header as the layout draws it.
        avatarColor = extras.getInt("EXTRA_AVATAR_COLOR", avatarColor);
        avatarMode = extras.getBoolean("EXTRA_AVATAR_MODE", avatarMode);
        Object queue = extras.get("sms_data_bundle");
        // A queue list wins over single-message extras. Items that are not Bundles are ignored.
        if (queue instanceof List) {
            for (Object item : (List<?>) queue) {
                if (item instanceof Bundle) {
                    messages.add(new PopupMessage(getApplicationContext(), (Bundle) item));
                }
            }
        } else if (extras.containsKey(PopupMessage.EXTRAS_FROM_ADDRESS)) {
            messages.add(new PopupMessage(getApplicationContext(), extras));
        }
    }

    private void showMessage(int index) {
        current = index;
        PopupMessage message = messages.get(index);
        fromView.setText(message.getShownName());
        timeView.setText(DateUtils.formatDateTime(this, message.getTimestamp(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
        bodyView.setText(message.getShownBody());
        // The count shows only with more than one message, for example "2" of "3" for index 1 in a
        // queue of 3.
        countView.setText(messages.size() > 1
                ? getString(R.string.smspopup_count, index + 1, messages.size()) : "");
        if (avatarColor != -1) {
            findViewById(R.id.popup_header).setBackgroundColor(avatarColor);
        }
        Bitmap photo = null;
        // The default picture is shown when there is no contact id or when sender privacy is on.
        if (!TextUtils.isEmpty(message.getContactId()) && !PopupMessage.privacyOn(this, R.string.pref_privacy_sender_key)) {
            try {
                photo = ContactPhotoLoader.loadContactPhoto(this, ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, Long.parseLong(message.getContactId())));
            } catch (NumberFormatException e) {
                photo = null;
            }
        }
        if (photo != null) {
            photoView.setImageBitmap(photo);
        } else {
            photoView.setImageDrawable(CONTACT_ICON_FRAME);
        }
    }

    private void reply() {
        PopupMessage message = messages.get(current);
        try {
            // Quick reply is on unless the setting was turned off.
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean(getString(R.string.pref_quickreply_key), true)) {
                startActivity(new Intent(this, QuickReplyActivity.class).putExtras(message.toBundle())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            } else {
                startActivity(ContactPhotoLoader.createReplyIntent(this, message.getAddress(), 0));
            }
        } catch (ActivityNotFoundException e) {
            // no compose screen to answer in: the popup just closes
        }
        // This also runs when no reply screen could be started.
        if (avatarMode && AvatarPopup.instance != null) {
            // answered is read: the sender's messages leave the bubble (gone with the last one)
            AvatarPopup.instance.removeBundle(current, true);
            showAvatarBubble();
        }
        finish();
    }
}
