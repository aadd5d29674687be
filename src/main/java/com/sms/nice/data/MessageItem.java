package com.sms.nice.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.format.DateUtils;

import com.sms.nice.MmsApp;
import com.sms.nice.model.MediaInfo;
import com.sms.nice.model.MediaModel;
import com.sms.nice.scheduled.ScheduledMessages;

import java.util.regex.Pattern;

/**
 * One message of a thread as its bubble shows it: an SMS or MMS row of
 * content://mms-sms/conversations/# (columns of UiConstants.PROJECTION), with the text built for
 * display kept until reset, and the MMS media once loaded.
 */
public class MessageItem {
    /** The delivery state shown beside a sent message. */
    public enum BoxType {
        NONE, INFO, FAILED, PENDING, RECEIVED
    }

    public interface UpdateListener {
        void onUpdated(MessageItem item);
    }

    public long rowId;
    public long date;
    /** The MMS message type (130: a notification still to download); 0 for SMS. */
    public int messageType;
    public Uri uri;
    public int subId;
    public MediaModel thumbnail;
    public int simSlot;
    /** 0 none, 1 image, 2 video, 3 audio, 4 slideshow. */
    public int mediaType;
    public String senderName;
    public Pattern pattern;
    public String dateText;
    public String contentType;
    public String address;
    public String subject;
    public int messageSize;
    public String body;
    public boolean locked;
    public BoxType boxType = BoxType.NONE;
    public boolean hasDetails;
    public String packageName;
    public boolean scheduled;
    public int duration;

    private boolean mms;
    /** SMS type or MMS msg_box: 1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued. */
    private int box;
    private int status;
    private int errorCode;
    private CharSequence displayText;
    private UpdateListener listener;

    public MessageItem() {
    }

    /** The item of the cursor's current row; subId is the store (0 device, 1 private box). */
    public MessageItem(Cursor cursor, Pattern highlight, int subId) {
        this.subId = subId;
        this.pattern = highlight;
        mms = "mms".equals(string(cursor, "transport_type"));
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        uri = SmsMmsDbManager.resolveUri(ContentUris.withAppendedId(
                mms ? Telephony.Mms.CONTENT_URI : Telephony.Sms.CONTENT_URI, rowId), subId);
        address = string(cursor, "address");
        body = string(cursor, "body");
        scheduled = ScheduledMessages.getScheduledTime(body) > 0;
        subject = string(cursor, "sub");
        locked = integer(cursor, "locked") == 1;
        simSlot = integer(cursor, "sim_id");
        errorCode = integer(cursor, "error_code");
        date = cursor.getLong(cursor.getColumnIndexOrThrow("normalized_date"));
        if (date > 0 && MmsApp.getContext() != null) {
            dateText = DateUtils.formatDateTime(MmsApp.getContext(), date,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }
        if (mms) {
            messageType = integer(cursor, "m_type");
            box = integer(cursor, "msg_box");
            status = integer(cursor, "st");
            messageSize = integer(cursor, "m_size");
            address = loadAddress();
            if (messageType != 130) {
                loadParts();
            }
        } else {
            box = integer(cursor, "type");
            status = integer(cursor, "status");
            if (status == -1 || box == 1) {
                boxType = BoxType.NONE;
            } else if (status >= 64) {
                boxType = BoxType.FAILED;
            } else if (status >= 32) {
                boxType = BoxType.PENDING;
            } else {
                boxType = BoxType.RECEIVED;
            }
        }
    }

    /** The text of a stored MMS from its text parts, its image, video and audio parts as its media. */
    private void loadParts() {
        Cursor c = SmsMmsDbManager.query(MmsApp.getContext(), Uri.parse("content://mms/" + rowId + "/part"),
                new String[]{"_id", "ct", "text"}, null, null, "seq, _id", subId);
        if (c == null) {
            return;
        }
        MediaModel media = new MediaModel();
        try {
            while (c.moveToNext()) {
                MediaInfo info = new MediaInfo(c.getString(1), SmsMmsDbManager.resolveUri(
                        Uri.parse("content://mms/part/" + c.getLong(0)), subId));
                if ("text/plain".equals(info.getContentType())) {
                    body = body == null ? c.getString(2) : body + "\n" + c.getString(2);
                } else if (info.isImage() || info.isVideo() || info.isAudio()) {
                    media.add(info);
                }
            }
        } finally {
            c.close();
        }
        if (media.size() > 0) {
            // 1 image, 2 video, 3 audio, 4 slideshow
            setMediaModel(media, media.size() > 1 ? 4 : media.get(0).isImage() ? 1 : media.get(0).isVideo() ? 2 : 3);
        }
    }

    /** The other party of a stored MMS: its sender (addr type 137) when received, else its recipient (151). */
    private String loadAddress() {
        Cursor c = SmsMmsDbManager.query(MmsApp.getContext(), Uri.parse("content://mms/" + rowId + "/addr"),
                new String[]{"address"}, "type=?", new String[]{box == 1 ? "137" : "151"}, null, subId);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    public boolean isMms() {
        return mms;
    }

    public boolean isSent() {
        return box == 2 || box == 4 || box == 5 || box == 6;
    }

    public boolean isSending() {
        return !isFailed() && !scheduled && (box == 4 || box == 6);
    }

    public boolean isFailed() {
        return box == 5 || errorCode != 0 || boxType == BoxType.FAILED;
    }

    /** A failed SMS can be sent again. */
    public boolean isResendable() {
        return !mms;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public boolean isTextOnly() {
        return !mms || mediaType == 0;
    }

    public long getMessageId() {
        return rowId;
    }

    /** The MMS download state, or the SMS delivery status. */
    public int getStatus() {
        return status;
    }

    public String getFullBody() {
        return body;
    }

    public CharSequence getDisplayText() {
        return displayText;
    }

    public void setDisplayText(CharSequence displayText) {
        this.displayText = displayText;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /** The MMS media has been loaded: the bubble showing this item is told. */
    public void setMediaModel(MediaModel model, int mediaType) {
        this.thumbnail = model;
        this.mediaType = mediaType;
        if (listener != null) {
            listener.onUpdated(this);
        }
    }

    public boolean hasAttachment() {
        return thumbnail != null;
    }

    public MediaModel getMediaModel() {
        return thumbnail;
    }

    public int getDuration() {
        return duration;
    }
}
