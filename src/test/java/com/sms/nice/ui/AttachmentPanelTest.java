package com.sms.nice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.internal.telephony.ISms;
import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.QueryOnlyProvider;
import com.sms.nice.R;
import com.sms.nice.data.ConversationStoreTest;
import com.sms.nice.smspopup.provider.QuickTextProvider;
import com.sms.nice.timedatepicker.TimeDatePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The thread screen's attachment panel items and the attachment preview's buttons. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentPanelTest {
    /**
     * This is the thread's counterpart, and the scheduled text must be sent to it.
     */
    private static final String NUMBER = "5550100";
    private static final Uri PICTURE_A = Uri.parse("file:///sdcard/DCIM/a.png");
    private static final Uri PICTURE_B = Uri.parse("file:///sdcard/DCIM/b.png");
    private Context context;
    private long threadId;

    /** The phone's contacts: Ann and Bob, each a phone-number row of the contacts picker. */
    public static class Contacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[][] people = {{"Ann", "+15550001"}, {"Bob", "+15550002"}};
            String[] person = people[Integer.parseInt(uri.getLastPathSegment()) - 1];
            // The values are always name then number, so the projection must be exactly two
            // columns in that order. MatrixCursor refuses a row of a different width.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{person[0], person[1]});
            return cursor;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // A null proxy answers every ISms call with null or a default value, so the activity can
        // run without a telephony service.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
        for (String a : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, a);
        }
        // The thread starts with this one message at list position 0, so a message added later
        // sits at position 1.
        threadId = ConversationStoreTest.inbox(NUMBER, "are you coming?", 1000, 0);
        // a gallery app answers the media pickers
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // A handler is registered for both types, so the picture, slideshow and video pickers
        // resolve to an activity.
        for (String type : new String[]{"image/*", "video/*"}) {
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(type).addCategory(Intent.CATEGORY_OPENABLE), gallery);
        }
    }

    private ComposeMessageActivity open(Intent intent) {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ComposeMessageActivity open() {
        return open(ComposeMessageActivity.createIntent(context, threadId, 0));
    }

    /**
     * The search is depth-first in child order and returns the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The attach button opens the panel; the labels of its items in order. */
    private List<Integer> openPanel(ComposeMessageActivity activity) {
        activity.findViewById(R.id.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = find(((AttachmentSmileyLayout) activity.findViewById(R.id.attachment_smiley_layout))
                .attachmentPanel, GridView.class);
        List<Integer> labels = new ArrayList<Integer>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((AttachmentBottomPanel.PanelItem) grid.getAdapter().getItem(i)).textResId);
        }
        return labels;
    }

    /** Taps the panel item with this label; returns what it started. */
    private Intent tap(ComposeMessageActivity activity, int label) {
        // A label that is not in the panel gives -1, and the click then goes to no item.
        int position = openPanel(activity).indexOf(label);
        GridView grid = find(((AttachmentSmileyLayout) activity.findViewById(R.id.attachment_smiley_layout))
                .attachmentPanel, GridView.class);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent press(ComposeMessageActivity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void answer(ComposeMessageActivity activity, Intent request, Intent result) {
        // A null result stands for a picker closed without a choice, so it is delivered as
        // RESULT_CANCELED.
        shadowOf(activity).receiveResult(request, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ComposeMessageActivity withPicture(Uri picture) {
        ComposeMessageActivity activity = open();
        answer(activity, tap(activity, R.string.picture), new Intent().setDataAndType(picture, "image/png"));
        return activity;
    }

    private String text(ComposeMessageActivity activity) {
        return ((EditText) activity.findViewById(R.id.embedded_text_editor)).getText().toString();
    }

    @Test
    public void aChosenContactPutsItsNameAndNumberIntoTheText() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ComposeMessageActivity activity = open();
        Intent pick = tap(activity, R.string.attach_share_contacts);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        answer(activity, pick, new Intent().setData(Uri.withAppendedPath(pick.getData(), "2")));
        assertTrue(text(activity).contains("Bob"));
        assertTrue(text(activity).contains("+15550002"));
    }

    @Test
    public void aChosenQuickTextGoesIntoTheText() {
        Robolectric.setupContentProvider(QuickTextProvider.class, QuickTextProvider.AUTHORITY);
        ComposeMessageActivity activity = open();
        tap(activity, R.string.attach_quick_text);
        QuickTextView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), QuickTextView.class);
        // Position 1 is the second quick text default, which is what the text must then equal.
        list.performItemClick(null, 1, 1);

        assertEquals(context.getResources().getStringArray(R.array.quicktext_defaults)[1], text(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScheduledTextWaitsInTheThreadAndItsAlarmSendsItWithoutTheTag() throws Exception {
        // The last send is kept so that assertSame can prove scheduling alone sends nothing.
        Object before = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        ComposeMessageActivity activity = open();
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("see you at nine");
        Intent request = tap(activity, R.string.attach_scheduled);
        TimeDatePickerActivity picker = Robolectric.buildActivity(TimeDatePickerActivity.class, request).setup().get();
        Calendar at = Calendar.getInstance();
        // Two minutes ahead keeps the chosen time in the future while the test runs.
        at.add(Calendar.MINUTE, 2);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(at.get(Calendar.YEAR),
                at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(at.get(Calendar.MINUTE));
        picker.findViewById(R.id.button_done).performClick();
        answer(activity, request, shadowOf(picker).getResultIntent());

        MessageListItem bubble = (MessageListItem) activity.getMessageListView().getAdapter()
                .getView(1, null, activity.getMessageListView());
        assertTrue(bubble.getMessageItem().isScheduled());
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.scheduled_indicator).getVisibility());
        assertEquals("see you at nine", ((TextView) bubble.findViewById(R.id.text_view)).getText().toString());
        assertSame(before, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Compared to the minute, because the pickers carry no seconds.
        assertEquals(at.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        // Firing the alarm's PendingIntent stands for the alarm going off.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals("see you at nine", TextUtils.join("", sent.getParts()));
        // Reporting the send as done must move the text to the Sent box.
        sent.getSentIntents().get(0).send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = context.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI, new String[]{"_id"},
                "body = ?", new String[]{"see you at nine"}, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void aReplacedPictureGivesWayToTheNewOne() {
        ComposeMessageActivity activity = withPicture(PICTURE_A);
        Intent pick = press(activity, R.id.replace_image_button);
        assertEquals("image/*", pick.getType());
        answer(activity, pick, new Intent().setDataAndType(PICTURE_B, "image/png"));

        Intent view = press(activity, R.id.view_image_button);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PICTURE_B, view.getData());
    }

    @Test
    public void twoPicturesShowTheSlideshowViewWhosePlayShowsEach() {
        ComposeMessageActivity activity = withPicture(PICTURE_A);
        answer(activity, tap(activity, R.string.attach_slideshow), new Intent().setDataAndType(PICTURE_B, "image/png"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.slideshow_attachment_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_attachment_view).getVisibility());
        // the newest started first: the first picture on top, the second under it
        assertEquals(PICTURE_A, press(activity, R.id.play_slideshow_button).getData());
        assertEquals(PICTURE_B, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aCancelledPickerLeavesTextAndAttachmentAsTheyWere() {
        ComposeMessageActivity activity = withPicture(PICTURE_A);
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("look");
        answer(activity, press(activity, R.id.replace_image_button), null);

        assertEquals("look", text(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_attachment_view).getVisibility());
        assertEquals(PICTURE_A, press(activity, R.id.view_image_button).getData());
    }

    @Test
    public void aVideoWithNoThumbnailShowsTheFallbackImage() throws Exception {
        ComposeMessageActivity activity = open();
        answer(activity, tap(activity, R.string.video),
                new Intent().setDataAndType(Uri.parse("file:///sdcard/DCIM/c.mp4"), "video/mp4"));
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.video_thumbnail);
        // The thumbnail is set asynchronously. Polling up to 100 times at 20 ms each allows about
        // 2 s, and the main looper is idled each time to deliver it.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.ic_missing_thumbnail_video,
                shadowOf(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void snapModeOffersNeitherScheduleNorSlideshow() {
        List<Integer> labels = openPanel(open(ComposeMessageActivity.createIntent(context, threadId, 0)
                .putExtra(ComposeMessageActivity.EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE, true)));
        // The snap panel has five items, and neither of them is schedule or slideshow.
        assertEquals(5, labels.size());
        assertFalse(labels.contains(R.string.attach_scheduled) || labels.contains(R.string.attach_slideshow));
    }
}
