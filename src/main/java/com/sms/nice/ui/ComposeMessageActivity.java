package com.sms.nice.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.MessageItem;
import com.sms.nice.data.Recipient;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.emoji.EmojiManager;
import com.sms.nice.favourite.FavouriteDao;
import com.sms.nice.model.MediaInfo;
import com.sms.nice.model.MediaModel;
import com.sms.nice.scheduled.ScheduledMessages;
import com.sms.nice.sim.SimInfo;
import com.sms.nice.timedatepicker.TimeDatePickerActivity;
import com.sms.nice.transaction.SmsReceiver;
import com.sms.nice.util.ActivityTracker;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.MessageUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The thread screen: the messages of one thread as bubbles (received on the left, sent on the
 * right) and the composer under them. Thread id 0 is a new message: the recipients are typed
 * first. A message is stored queued in the device's store and handed to transaction.SmsReceiver,
 * which sends it (on the chosen SIM through MessageUtils where two are usable) and moves it to
 * the sent box; the list follows the store, so the bubble shows the state.
 */
public class ComposeMessageActivity extends AppCompatActivity implements
        AttachmentSmileyLayout.AttachmentSmileyLayoutCallback, UiConstants.ListCallback {
    public static final String EXTRA_THREAD_ID = "thread_id";
    public static final String EXTRA_STRANGER = "stranger";
    public static final String EXTRA_SIM = "sim";
    public static final String EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE =
            "EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE";

    private static final int REQUEST_PICK_MEDIA = 100;
    private static final int REQUEST_ADD_MEDIA = 101;
    private static final int REQUEST_REPLACE_MEDIA = 102;
    private static final int REQUEST_PICK_CONTACT = 103;
    private static final int REQUEST_SCHEDULE = 104;
    /** MessageListItem's tap on a scheduled message picks a new time with this code. */
    private static final int REQUEST_RESCHEDULE = 110;
    // The codes MessageListItem posts to the list handler.
    private static final int MMS_CLICK = 2;
    private static final int SMS_RESEND_CLICK = 4;
    private static final int SMS_RESEND_DELETE = 5;
    private static final int ATTACHMENT_REMOVE = 10;

    /** Set while the GIF download shows its progress. */
    public static boolean progressEnabled;
    /** Set while the composer is on screen. */
    public static boolean composerVisible;

    /** Set while the list is in multi-select mode: taps check rows. */
    public boolean selectionMode;

    private long threadId;
    private int subId;
    private ListView messageList;
    private MessageListAdapter adapter;
    private EditText recipientsEditor;
    private EditText textEditor;
    private Button sendButton;
    private Button sendSim1Button;
    private Button sendSim2Button;
    private AttachmentSmileyLayout panels;
    private AttachmentEditor attachmentEditor;
    private MediaModel attachment;
    /** The item of the attachment a picked one replaces. */
    private int replaceIndex;
    private int simSlot = -1;
    private final ArrayList<Integer> delaySendIds = new ArrayList<Integer>();
    /** When the last text queued here is due: the date its row holds and SmsReceiver sends by. */
    private long due;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ContentObserver storeObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            startQuery();
            markRead();
        }
    };

    /** Handles the messages the bubbles post (a tap on an MMS's media, resend, delete a failed message). */
    private final Handler listHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MessageItem item = (MessageItem) msg.obj;
            if (item == null) {
                return;
            }
            switch (msg.what) {
                case MMS_CLICK:
                    viewMedia(item.getMediaModel().get(0));
                    break;
                case SMS_RESEND_CLICK:
                    MessageUtils.resendFailedMessage(ComposeMessageActivity.this, item.rowId, item.subId);
                    break;
                case SMS_RESEND_DELETE:
                    SmsMmsDbManager.delete(ComposeMessageActivity.this, item.uri, null, null, item.subId);
                    break;
                default:
                    break;
            }
        }
    };

    /** Handles the AttachmentEditor's buttons. */
    private final Handler attachmentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ATTACHMENT_REMOVE) {
                attachment = null;
                attachmentEditor.hideAttachment();
            } else if (msg.what == 1) {
                editSlideshow();
            } else if (msg.what == 2) {
                ComposeMessageActivity.this.sendMessage();
            } else if (msg.what == 3) {
                // each item in turn: the first on top, Back shows the next
                for (int i = attachment.size() - 1; i >= 0; i--) {
                    viewMedia(attachment.get(i));
                }
            } else if (msg.what >= 7) {
                viewMedia(attachment.get(0));
            } else if (msg.what >= 4) {
                // replace 4/5/6: the picker of the picture/video/audio item (100/101/102)
                replaceIndex = 0;
                onPanelVisibilityChanged(msg.what + 96, true);
            }
        }
    };

    public static Intent createIntent(Context context, long threadId, int sim) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        intent.putExtra(EXTRA_SIM, sim);
        return intent;
    }

    /** Opens a thread from the strangers' list. */
    public static Intent createStrangerIntent(Context context, long threadId, int sim) {
        return createIntent(context, threadId, sim).putExtra(EXTRA_STRANGER, true);
    }

    /** The operator of a SIM slot (0, 1) as the dual-SIM layer reports it, else "SIM 1"/"SIM 2". */
    public static String getCarrierName(Context context, int slot) {
        SimInfo sim = DetectorFactory.getDetector(context);
        String name = null;
        try {
            name = sim == null ? null : sim.getSimOperatorName(slot);
        } catch (RuntimeException e) {
            // The device's SIM service did not answer: the plain slot name stands.
        }
        return TextUtils.isEmpty(name) ? context.getString(R.string.sim_slot_name, slot + 1) : name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_message_activity);
        ActivityTracker.addActivity(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        threadId = getIntent().getLongExtra(EXTRA_THREAD_ID, 0);
        subId = getIntent().getIntExtra(EXTRA_SIM, 0);
        messageList = (ListView) findViewById(R.id.history);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("conversation_ui_background", false)) {
            messageList.setBackground(MessageUtils.loadWallpaper(this, 101, null));
        }
        recipientsEditor = (EditText) findViewById(R.id.recipients_editor);
        textEditor = (EditText) findViewById(R.id.embedded_text_editor);
        sendButton = (Button) findViewById(R.id.send_button);
        sendSim1Button = (Button) findViewById(R.id.send_button_sim1);
        sendSim2Button = (Button) findViewById(R.id.send_button_sim2);
        panels = (AttachmentSmileyLayout) findViewById(R.id.attachment_smiley_layout);
        attachmentEditor = (AttachmentEditor) findViewById(R.id.attachment_editor);
        attachmentEditor.setHandler(attachmentHandler);
        panels.setAttachmentSmileyLayoutCallback(this);
        panels.setPrimaryColor(getResources().getColor(R.color.primary));
        panels.setSnapMessageEnable(getIntent().getBooleanExtra(EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE, false));

        adapter = new MessageListAdapter(this);
        messageList.setAdapter(adapter);

        String address = getIntent().getStringExtra("address");
        Uri data = getIntent().getData();
        if (TextUtils.isEmpty(address) && data != null && "smsto".equals(data.getScheme())) {
            // a reply to a number: its thread
            address = data.getSchemeSpecificPart();
            threadId = Conversation.getOrCreateThreadId(this, address, subId);
        }
        if (!TextUtils.isEmpty(address)) {
            recipientsEditor.setText(address);
        }
        String body = getIntent().getStringExtra("sms_body");
        if (!TextUtils.isEmpty(body)) {
            textEditor.setText(body);
        }
        setupSendButtons();
        findViewById(R.id.smiley_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSmileyPanel();
            }
        });
        findViewById(R.id.attach_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panels.isAttachmentPanelShown()) {
                    panels.hideAttachmentPanel();
                } else {
                    panels.showAttachmentPanel(false);
                }
            }
        });
        showThread();
        // the screen follows the store it shows: the device's tells under mms-sms, the private one under each
        for (String store : subId == 1 ? new String[]{"sms", "mms", "mms-sms"} : new String[]{"mms-sms"}) {
            getContentResolver().registerContentObserver(
                    SmsMmsDbManager.resolveUri(Uri.parse("content://" + store + "/"), subId), true, storeObserver);
        }
    }

    /** One send button, or one per SIM where both slots of a dual-SIM device are usable. */
    private void setupSendButtons() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == sendSim1Button) {
                    simSlot = 0;
                } else if (v == sendSim2Button) {
                    simSlot = 1;
                } else {
                    simSlot = -1;
                }
                sendMessage();
            }
        };
        boolean twoSims = false;
        if (DetectorFactory.isDualSim(this)) {
            SimInfo sim = DetectorFactory.getDetector(this);
            twoSims = sim != null && sim.isSimSlotUsable(0) && sim.isSimSlotUsable(1);
        }
        sendButton.setVisibility(twoSims ? View.GONE : View.VISIBLE);
        sendSim1Button.setVisibility(twoSims ? View.VISIBLE : View.GONE);
        sendSim2Button.setVisibility(twoSims ? View.VISIBLE : View.GONE);
        if (twoSims) {
            sendSim1Button.setText(getCarrierName(this, 0));
            sendSim2Button.setText(getCarrierName(this, 1));
        }
        sendButton.setOnClickListener(listener);
        sendSim1Button.setOnClickListener(listener);
        sendSim2Button.setOnClickListener(listener);
    }

    private void showThread() {
        if (threadId > 0) {
            recipientsEditor.setVisibility(View.GONE);
            Conversation conversation = Conversation.get(this, threadId, subId, true);
            if (conversation != null && getSupportActionBar() != null) {
                ArrayList<String> names = new ArrayList<String>();
                for (Recipient recipient : conversation.getRecipients()) {
                    names.add(recipient.getFormatted());
                }
                getSupportActionBar().setTitle(TextUtils.join(", ", names));
            }
            markRead();
            MmsApp.setQueryNeeded(true);
        } else {
            recipientsEditor.setVisibility(View.VISIBLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.compose_title);
            }
        }
        startQuery();
    }

    /**
     * The thread's messages are read once shown, those arriving while it is open too; the home list
     * picks that up on its return. Only unread ones are written, as each write tells the observer.
     */
    private void markRead() {
        Uri thread = Uri.withAppendedPath(Telephony.Threads.CONTENT_URI, String.valueOf(threadId));
        Cursor unread = SmsMmsDbManager.query(this, thread, new String[]{"_id"}, "(read=0 OR seen=0)", null, null,
                subId);
        if (unread == null) {
            return;
        }
        if (unread.getCount() > 0) {
            ContentValues read = new ContentValues();
            read.put("read", 1);
            read.put("seen", 1);
            SmsMmsDbManager.update(this, thread, read, "(read=0 OR seen=0)", null, subId);
        }
        unread.close();
    }

    private void startQuery() {
        if (threadId <= 0) {
            adapter.changeCursor(null);
            return;
        }
        Uri uri = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, String.valueOf(threadId));
        adapter.changeCursor(SmsMmsDbManager.query(this, uri, UiConstants.PROJECTION, null, null,
                "normalized_date ASC", subId));
        long selectId = getIntent().getLongExtra("select_id", -1);
        Cursor c = adapter.getCursor();
        for (int i = 0; selectId > 0 && c != null && c.moveToPosition(i); i++) {
            // a search result: the thread opens at that message, once
            if (c.getLong(c.getColumnIndexOrThrow("_id")) == selectId
                    && "sms".equals(c.getString(c.getColumnIndexOrThrow("transport_type")))) {
                final int position = i;
                messageList.post(new Runnable() {
                    @Override
                    public void run() {
                        messageList.setSelection(position);
                    }
                });
                getIntent().removeExtra("select_id");
                break;
            }
        }
    }

    public ListView getMessageListView() {
        return messageList;
    }

    /** The addresses of this thread, or those typed for a new one. */
    private Set<String> getRecipientAddresses() {
        Set<String> addresses = new LinkedHashSet<String>();
        if (threadId > 0) {
            Conversation conversation = Conversation.get(this, threadId, subId, true);
            if (conversation != null) {
                for (Recipient recipient : conversation.getRecipients()) {
                    addresses.add(recipient.getAddress());
                }
            }
        } else {
            for (String address : recipientsEditor.getText().toString().split("[,;]")) {
                if (!TextUtils.isEmpty(address.trim())) {
                    addresses.add(address.trim());
                }
            }
        }
        return addresses;
    }

    /**
     * Stores the text as a queued message to each recipient and asks SmsReceiver to send the
     * queue on the chosen SIM; with a send delay set, the message waits that long first and its
     * bubble counts down (a tap on the countdown cancels it). With an attachment, the text and
     * the attachment go as one MMS.
     */
    void sendMessage() {
        String text = textEditor.getText().toString();
        if (TextUtils.isEmpty(text.trim()) && attachment == null) {
            return;
        }
        Set<String> addresses = getRecipientAddresses();
        if (addresses.isEmpty()) {
            Toast.makeText(this, R.string.no_recipients, Toast.LENGTH_SHORT).show();
            return;
        }
        if (threadId <= 0) {
            threadId = Conversation.getOrCreateThreadId(this, addresses, subId);
        }
        // the signature of the SMS settings ends each message, as quick reply adds it
        String signature = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_notif_signature_key), "");
        if (signature.length() > 0) {
            text = text + " " + signature;
        }
        if (attachment != null) {
            sendMms(addresses, text);
            return;
        }
        int delay = BubbleUtil.getDelaySend(this) * 1000;
        due = System.currentTimeMillis() + delay;
        for (String address : addresses) {
            ContentValues values = new ContentValues();
            values.put("thread_id", threadId);
            values.put("address", address);
            values.put("body", text);
            values.put("date", due);
            values.put("read", 1);
            values.put("seen", 1);
            values.put("type", 6);
            if (simSlot >= 0) {
                values.put("sim_id", simSlot + 1);
            }
            Uri uri = SmsMmsDbManager.insert(this, Telephony.Sms.CONTENT_URI, values, subId);
            if (uri != null && delay > 0) {
                delaySendIds.add((int) Long.parseLong(uri.getLastPathSegment()));
            }
        }
        textEditor.setText("");
        if (delay > 0) {
            // this thread's texts go out together: a newer one restarts the wait to its due time
            handler.removeCallbacks(sendQueued);
            handler.postDelayed(sendQueued, delay);
        } else {
            sendQueued.run();
        }
        if (recipientsEditor.getVisibility() == View.VISIBLE) {
            showThread();
        }
    }

    /** The text and the attachment's items (one, or a slideshow's) as one MMS to the recipients. */
    private void sendMms(Set<String> addresses, String text) {
        SendReq req = new SendReq();
        req.setTo(EncodedStringValue.encodeStrings(addresses.toArray(new String[addresses.size()])));
        PduBody body = new PduBody();
        if (!TextUtils.isEmpty(text.trim())) {
            PduPart part = new PduPart();
            part.setContentType("text/plain".getBytes());
            part.setContentLocation("text.txt".getBytes());
            part.setCharset(CharacterSets.UTF_8);
            part.setData(text.getBytes(StandardCharsets.UTF_8));
            body.addPart(part);
        }
        for (int i = 0; i < attachment.size(); i++) {
            PduPart part = new PduPart();
            part.setContentType(attachment.get(i).getContentType().getBytes());
            part.setContentLocation(("part" + i).getBytes());
            part.setDataUri(attachment.get(i).getUri());
            body.addPart(part);
        }
        req.setBody(body);
        if (!SmsReceiver.sendMms(this, req, threadId, subId)) {
            Toast.makeText(this, R.string.mms_not_sent, Toast.LENGTH_SHORT).show();
            return;
        }
        attachment = null;
        attachmentEditor.hideAttachment();
        textEditor.setText("");
        if (recipientsEditor.getVisibility() == View.VISIBLE) {
            showThread();
        }
    }

    private final Runnable sendQueued = new Runnable() {
        @Override
        public void run() {
            delaySendIds.clear();
            sendBroadcast(new Intent(SmsReceiver.ACTION_SEND_MESSAGE, null, ComposeMessageActivity.this,
                    SmsReceiver.class).putExtra("sim_id", simSlot).putExtra(SmsReceiver.EXTRA_DUE, due));
        }
    };

    @Override
    public ArrayList<Integer> getDelaySendIds() {
        return delaySendIds;
    }

    @Override
    public void onDelayCancelled(long messageId, UiConstants.MessageType type) {
        // The bubble marks the message failed (type 5), so the queue no longer holds it.
        delaySendIds.remove(Integer.valueOf((int) messageId));
    }

    @Override
    public void onAvatarClicked(boolean sent) {
    }

    /** Copy, delete, add to favourites and, for a sent message, its delivery report. */
    public void onMessageLongPress(MessageListItem view, int position, final MessageItem item) {
        if (item == null) {
            return;
        }
        final ArrayList<String> labels = new ArrayList<String>();
        labels.add(getString(R.string.copy_message_text));
        labels.add(getString(R.string.delete));
        labels.add(getString(R.string.add_to_favourites));
        if (item.isSent()) {
            labels.add(getString(R.string.delivery_report));
        }
        new AlertDialog.Builder(this)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                MessageUtils.copyToClipboard(ComposeMessageActivity.this, item.getFullBody());
                                break;
                            case 1:
                                SmsMmsDbManager.delete(ComposeMessageActivity.this, item.uri, null, null, item.subId);
                                break;
                            case 2:
                                addToFavourites(item);
                                break;
                            default:
                                showDeliveryReport(item);
                                break;
                        }
                    }
                }).show();
    }

    private void addToFavourites(MessageItem item) {
        FavouriteDao.FavouriteRecord record = new FavouriteDao.FavouriteRecord();
        record.address = item.address;
        record.name = Recipient.get(item.address, false).getFormatted();
        record.body = item.getFullBody();
        record.date = String.valueOf(item.date);
        record.isMe = item.isSent();
        long id = FavouriteDao.insert(record);
        Toast.makeText(this, id > 0 ? R.string.added_to_favourites : R.string.already_in_favourites,
                Toast.LENGTH_SHORT).show();
    }

    /** The delivery state of a sent message at its recipient, read from its row. */
    void showDeliveryReport(MessageItem item) {
        String status;
        String date = null;
        if (item.isFailed()) {
            status = getString(R.string.status_failed);
        } else if (item.boxType == MessageItem.BoxType.RECEIVED) {
            status = getString(R.string.status_received);
            date = item.dateText;
        } else if (item.boxType == MessageItem.BoxType.PENDING || item.isSending()) {
            status = getString(R.string.status_pending);
        } else {
            status = getString(R.string.status_none);
        }
        ArrayList<DeliveryReport> reports = new ArrayList<DeliveryReport>();
        reports.add(new DeliveryReport(item.address, status, date));
        new AlertDialog.Builder(this)
                .setTitle(R.string.delivery_report)
                .setAdapter(new DeliveryReportAdapter(this, reports), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void toggleSmileyPanel() {
        if (panels.isSmileyPanelShown()) {
            panels.hideSmileyPanel();
            return;
        }
        panels.showSmileyPanel();
        panels.smileyPanel.setOnSmileySelectedListener(new SmileyBottomPanel.OnSmileySelectedListener() {
            @Override
            public void onSmileySelected(String text) {
                EmojiManager.insertEmoji(ComposeMessageActivity.this, textEditor, text);
            }
        });
    }

    /**
     * An item of the attachment panel was tapped (its id: 100 picture, 101 video, 102 audio, 6
     * slideshow, 7 contact, 8 schedule, 9 quick text); with replace the picked item takes the place
     * of item replaceIndex.
     */
    @Override
    public void onPanelVisibilityChanged(int panelType, boolean replace) {
        String type;
        switch (panelType) {
            case 100:
                type = "image/*";
                break;
            case 101:
                type = "video/*";
                break;
            case 102:
                type = "audio/*";
                break;
            case 6:
                // slideshow: a picture added to the attachment
                type = "image/*";
                break;
            case 7:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_PICK_CONTACT);
                return;
            case 8:
                startActivityForResult(new Intent(this, TimeDatePickerActivity.class), REQUEST_SCHEDULE);
                return;
            case 9:
                showQuickTexts();
                return;
            default:
                Toast.makeText(this, R.string.attachment_unavailable, Toast.LENGTH_SHORT).show();
                return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        if (pick.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pick, replace ? REQUEST_REPLACE_MEDIA
                    : panelType == 6 ? REQUEST_ADD_MEDIA : REQUEST_PICK_MEDIA);
        }
    }

    @Override
    public void onLayoutRequested() {
        findViewById(R.id.compose_root).requestLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_CONTACT && data.getData() != null) {
            Cursor c = getContentResolver().query(data.getData(), new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    insertText(c.getString(0) + " " + c.getString(1));
                }
                c.close();
            }
        } else if (requestCode == REQUEST_SCHEDULE) {
            scheduleMessage(data.getLongExtra(TimeDatePickerActivity.EXTRA_TIME, 0));
        } else if (requestCode == REQUEST_RESCHEDULE) {
            setSendAlarm(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI,
                    data.getLongExtra("extra_scheduled_msg_id", 0)), data.getIntExtra("extra_scheduled_db_src", 0),
                    data.getLongExtra(TimeDatePickerActivity.EXTRA_TIME, 0));
        } else if (requestCode >= REQUEST_PICK_MEDIA && requestCode <= REQUEST_REPLACE_MEDIA && data.getData() != null) {
            String type = getContentResolver().getType(data.getData());
            MediaInfo info = new MediaInfo(type == null ? data.getType() : type, data.getData());
            if (attachment == null || requestCode == REQUEST_PICK_MEDIA) {
                attachment = new MediaModel();
            }
            if (requestCode == REQUEST_REPLACE_MEDIA) {
                attachment.set(replaceIndex, info);
            } else {
                attachment.add(info);
            }
            MessageItem item = new MessageItem();
            item.setMediaModel(attachment, 1);
            panels.hideAllPanels();
            try {
                attachmentEditor.setMessage(item);
                attachmentEditor.setCanSend(true);
            } catch (IllegalArgumentException e) {
                attachment = null;
            }
        }
    }

    /** Puts text into the text being written, at the cursor. */
    private void insertText(String text) {
        textEditor.getText().insert(Math.max(textEditor.getSelectionStart(), 0), text);
    }

    /** The quick texts QuickTextProvider holds, as quick reply offers them: the chosen one goes into the text. */
    private void showQuickTexts() {
        final QuickTextView quickTextView = (QuickTextView) LayoutInflater.from(this).inflate(R.layout.quick_text, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(quickTextView).create();
        quickTextView.setQuickTextCallBack(new QuickTextView.QuickTextCallback() {
            @Override
            public void onQuickTextSelected(CharSequence quickText) {
                insertText(quickText.toString());
            }
        });
        quickTextView.setDismissRunnable(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                quickTextView.closeCursor();
            }
        });
        dialog.show();
    }

    /** The slideshow's Edit: a picture replaces one of its items, or is added. */
    private void editSlideshow() {
        final int size = attachment.size();
        String[] labels = new String[size + 1];
        for (int i = 0; i < size; i++) {
            labels[i] = getString(R.string.slideshow_replace, i + 1);
        }
        labels[size] = getString(R.string.slideshow_add);
        new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                replaceIndex = which;
                onPanelVisibilityChanged(which < size ? 100 : 6, which < size);
            }
        }).show();
    }

    private void viewMedia(MediaInfo info) {
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(info.getUri(), info.getContentType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Stores the text in the outbox to each recipient as a scheduled message (its time in its
     * body) and sets the alarm that sends it then.
     */
    private void scheduleMessage(long time) {
        String text = textEditor.getText().toString();
        Set<String> addresses = getRecipientAddresses();
        if (TextUtils.isEmpty(text.trim()) || addresses.isEmpty()) {
            return;
        }
        if (threadId <= 0) {
            threadId = Conversation.getOrCreateThreadId(this, addresses, subId);
        }
        for (String address : addresses) {
            ContentValues values = new ContentValues();
            values.put("thread_id", threadId);
            values.put("address", address);
            values.put("body", ScheduledMessages.build(text, time));
            values.put("date", System.currentTimeMillis());
            values.put("read", 1);
            values.put("seen", 1);
            values.put("type", 4);
            Uri uri = SmsMmsDbManager.insert(this, Telephony.Sms.CONTENT_URI, values, subId);
            if (uri != null) {
                setSendAlarm(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, ContentUris.parseId(uri)), subId, time);
            }
        }
        textEditor.setText("");
        if (recipientsEditor.getVisibility() == View.VISIBLE) {
            showThread();
        }
    }

    /** At time, SmsReceiver queues the scheduled message (store box) and sends it; a new time replaces the old. */
    private void setSendAlarm(Uri message, int box, long time) {
        Intent send = new Intent(SmsReceiver.ACTION_SEND_MESSAGE, message, this, SmsReceiver.class).putExtra("box", box);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time,
                PendingIntent.getBroadcast(this, 0, send, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        composerVisible = true;
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        composerVisible = false;
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(storeObserver);
        adapter.changeCursor(null);
        ActivityTracker.removeActivity(this);
        super.onDestroy();
    }

    /** The thread's rows as bubbles: received and sent rows use their own layouts. */
    private class MessageListAdapter extends CursorAdapter {
        private final LayoutInflater inflater;

        MessageListAdapter(Context context) {
            super(context, null, 0);
            inflater = LayoutInflater.from(context);
        }

        private boolean isSentRow(Cursor cursor) {
            boolean mms = "mms".equals(cursor.getString(cursor.getColumnIndexOrThrow("transport_type")));
            int box = cursor.getInt(cursor.getColumnIndexOrThrow(mms ? "msg_box" : "type"));
            return box != 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isSentRow((Cursor) getItem(position)) ? 1 : 0;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(isSentRow(cursor) ? R.layout.message_list_item_sent
                    : R.layout.message_list_item_recv, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MessageListItem item = (MessageListItem) view;
            item.setMsgListItemHandler(listHandler);
            item.setMessageListAvatarCallBack(ComposeMessageActivity.this);
            item.setFont(PreferenceManager.getDefaultSharedPreferences(context).getString("font_size", "Normal"));
            item.bind(new MessageItem(cursor, null, subId), false, cursor.getPosition());
        }
    }
}
