package com.sms.nice.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.font.FontManager;
import com.sms.nice.stylepicker.StylePickerActivity;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.HomeActionsTest;
import com.sms.nice.ui.MainActivity;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.FileUtils;
import com.sms.nice.util.MessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The appearance screen (never destroyed here: a font change ends the process on destroy).
 */
@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static AppearanceActivity open() {
        return Robolectric.buildActivity(AppearanceActivity.class).setup().get();
    }

    /**
     * Clicks the way the preference screen does, then runs posted main-thread work so the dialog
     * or started activity exists afterwards.
     */
    private static void click(AppearanceActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in pre-order, so matches come out in layout order. The bars.get(1..3) and
     * lists.get(0) picks depend on this.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    @Test
    public void chosenFontIsTheTypefaceOfDrawnText() {
        AppearanceActivity activity = open();
        click(activity, "pref_theme_select_font");
        // List item 2 must store "SERIF;NORMAL;system;null;null;". Reordering the font list breaks
        // this.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SERIF;NORMAL;system;null;null;", MessageUtils.getFontPreference(context));
        TextView text = new TextView(context);
        MessageUtils.applyFont(context, text);
        assertNotNull(FontManager.getTypeface(context));
        // assertSame: applyFont must set the very instance FontManager returns, not an equal one.
        assertSame(FontManager.getTypeface(context), text.getTypeface());
    }

    @Test
    public void bubbleStyleFromTheSettingsDialogIsStored() {
        AppearanceActivity activity = open();
        click(activity, "pref_appearance_conversation_ui_bubble_style");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<ListView> lists = new ArrayList<ListView>();
        collect(dialog.getWindow().getDecorView(), ListView.class, lists);
        // Position and id are both 3, and the stored style is expected to be 3.
        lists.get(0).performItemClick(null, 3, 3);

        assertEquals(3, BubbleUtil.getBubbleStyle(context));
        // Picking a style must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bubbleStylePickedInStylePickerGivesItsDrawables() {
        StylePickerActivity picker = Robolectric.buildActivity(StylePickerActivity.class).setup().get();
        ((ListView) picker.findViewById(R.id.style_picker_bubbles)).performItemClick(null, 3, 3);
        picker.findViewById(R.id.style_picker_done).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(3, BubbleUtil.getBubbleStyle(context));
        // MessageListItem.applyBubbleDrawable: names are 1-based
        int n = BubbleUtil.getBubbleStyle(context) + 1;
        for (String name : new String[]{"bubble_sent_", "bubble_recv_", "bubble_sent_pressed_", "bubble_recv_pressed_"}) {
            // A zero identifier means the drawable is missing. The name is the failure message;
            // style 3 checks names ending in 4.
            assertNotEquals(name + n, 0, context.getResources().getIdentifier(name + n, "drawable", context.getPackageName()));
        }
    }

    @Test
    public void colourSetInThePickerIsHeldByThePreference() {
        AppearanceActivity activity = open();
        click(activity, "pref_appearance_conversation_ui_sent_bubble_color");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<SeekBar>();
        collect(dialog.getWindow().getDecorView(), SeekBar.class, bars);
        // Bar 0 is left as it is. Bars 1 to 3 must act as red, green and blue, giving
        // Color.rgb(0x11, 0x22, 0x33).
        bars.get(1).setProgress(0x11);
        bars.get(2).setProgress(0x22);
        bars.get(3).setProgress(0x33);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.rgb(0x11, 0x22, 0x33), BubbleUtil.getSentBubbleColor(context));
        // The summary is checked after a window focus change, when the screen is expected to show
        // "custom" for the new colour.
        activity.onWindowFocusChanged(true);
        assertEquals(context.getString(R.string.custom),
                activity.findPreference("pref_appearance_conversation_ui_sent_bubble_color").getSummary());
    }

    @Test
    public void inboxWallpaperPickedIsCroppedIntoTheFileTheHomeScreenLoads() {
        AppearanceActivity activity = open();
        click(activity, "inbox_ui_background");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A picked image must lead to a crop request that writes inbox_ui.png in the wallpaper
        // directory.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(new File(FileUtils.getWallpaperDir(), "inbox_ui.png").getPath(),
                ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    @Test
    public void conversationWallpaperBoxFollowsTheFileWhereItIsWritten() throws Exception {
        File file = new File(FileUtils.getWallpaperDir(), "conversation_ui.png");
        file.getParentFile().mkdirs();
        // Fails if the file is already there. The box must start checked only because the file
        // exists.
        assertTrue(file.createNewFile());
        AppearanceActivity activity = open();
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("conversation_ui_background");
        assertTrue(box.isChecked());

        click(activity, "conversation_ui_background");
        // Unchecking the box deletes the file.
        assertFalse(file.exists());
    }

    /** The thread with +15550001's "Hello", opened as a reply to the number. */
    private ComposeMessageActivity openThread() {
        ComposeMessageActivity thread = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(context, ComposeMessageActivity.class).setData(Uri.parse("smsto:+15550001"))).setup().get();
        // Lets the message list load before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return thread;
    }

    /**
     * Returns the first TextView whose whole text equals the given text. If there is none, it
     * throws an AssertionError naming that text.
     */
    private static TextView withText(View root, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        for (TextView view : views) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no text " + text);
    }

    @Test
    public void chosenFontAndSizeDrawTheHomeRowsAndTheBubbles() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_theme_select_font", "SERIF;ITALIC;system;null;null;").putString("font_size", "Large").commit();
        // The preferences are written before the home screen starts, so its rows are drawn with
        // them.
        new HomeActionsTest().setUp();
        MainActivity home = HomeActionsTest.start("+15550001:Hello");
        View row = HomeActionsTest.list(home).getChildAt(0);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());
        TextView name = withText(row, "+15550001");
        TextView snippet = withText(row, "Hello");
        // The name is drawn bold on top of the chosen italic face, which gives BOLD_ITALIC.
        assertEquals(Typeface.create(FontManager.getTypeface(context), Typeface.BOLD_ITALIC), name.getTypeface());
        assertEquals(FontManager.getTypeface(context), snippet.getTypeface());
        assertEquals(16 * sp * 1.1f, name.getTextSize(), 0.5f);
        assertEquals(14 * sp * 1.1f, snippet.getTextSize(), 0.5f);

        ComposeMessageActivity thread = openThread();
        // getView with a null convert view builds a fresh bubble for the first message.
        View bubble = thread.getMessageListView().getAdapter().getView(0, null, thread.getMessageListView());
        TextView text = (TextView) bubble.findViewById(R.id.text_view);
        // An unstyled recv bubble gives the base size; the themed text must be 1.1 times that
        // size.
        TextView plain = (TextView) LayoutInflater.from(context).inflate(R.layout.message_list_item_recv, null)
                .findViewById(R.id.text_view);
        assertEquals(FontManager.getTypeface(context), text.getTypeface());
        assertEquals(plain.getTextSize() * 1.1f, text.getTextSize(), 0.5f);
    }

    @Test
    public void conversationWallpaperIsBehindTheThreadWhileTheSettingIsOn() throws Exception {
        new HomeActionsTest().setUp();
        HomeActionsTest.put("+15550001:Hello");
        File file = new File(FileUtils.getWallpaperDir(), "conversation_ui.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The 30x50 size is what identifies the shown bitmap as this file.
        Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("conversation_ui_background", true).commit();

        Bitmap shown = ((BitmapDrawable) openThread().getMessageListView().getBackground()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(50, shown.getHeight());

        // The file is still present, yet no background may appear: the preference decides, not the
        // file alone.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("conversation_ui_background", false).commit();
        assertNull(openThread().getMessageListView().getBackground());
    }
}
