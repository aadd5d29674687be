package com.sms.nice.ui;

import com.sms.nice.R;

import java.util.ArrayList;

/**
 * Constants shared by the thread screen: the columns of a thread's merged SMS/MMS rows, the SIM
 * indicator icons per slot, and the list's callback.
 */
public final class UiConstants {
    /** Columns of content://mms-sms/conversations/#, the same names for SMS and MMS rows. */
    public static final String[] PROJECTION = {"transport_type", "_id", "thread_id", "address", "body",
            "date", "normalized_date", "date_sent", "read", "type", "status", "locked", "error_code",
            "sub", "sub_cs", "m_type", "msg_box", "d_rpt", "rr", "err_type", "st", "text_only", "sim_id",
            "m_size"};

    /** Slot 1 and slot 2. */
    public static final int[] SIM_ICON_RES = {R.drawable.ic_sim_1, R.drawable.ic_sim_2};

    /**
     * Holds only constants; it is never instantiated.
     */
    private UiConstants() {
    }

    /**
     * Tells which store a message id belongs to, since SMS and MMS ids can repeat.
     */
    public enum MessageType {
        SMS, MMS
    }

    public interface ListCallback {
        void onAvatarClicked(boolean sent);

        /**
         * The id is read together with its type, because the same number may name an SMS and an
         * MMS.
         */
        void onDelayCancelled(long messageId, MessageType type);

        ArrayList<Integer> getDelaySendIds();
    }
}
