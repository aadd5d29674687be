package com.sms.nice.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.font.FontManager;
import com.sms.nice.stylepicker.StylePickerActivity;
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
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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

    private static void click(AppearanceActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SERIF;NORMAL;system;null;null;", MessageUtils.getFontPreference(context));
        TextView text = new TextView(context);
        MessageUtils.applyFont(context, text);
        assertNotNull(FontManager.getTypeface(context));
        assertSame(FontManager.getTypeface(context), text.getTypeface());
    }

    @Test
    public void bubbleStyleFromTheSettingsDialogIsStored() {
        AppearanceActivity activity = open();
        click(activity, "pref_appearance_conversation_ui_bubble_style");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<ListView> lists = new ArrayList<ListView>();
        collect(dialog.getWindow().getDecorView(), ListView.class, lists);
        lists.get(0).performItemClick(null, 3, 3);

        assertEquals(3, BubbleUtil.getBubbleStyle(context));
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
        bars.get(1).setProgress(0x11);
        bars.get(2).setProgress(0x22);
        bars.get(3).setProgress(0x33);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.rgb(0x11, 0x22, 0x33), BubbleUtil.getSentBubbleColor(context));
        activity.onWindowFocusChanged(true);
        assertEquals(context.getString(R.string.custom),
                activity.findPreference("pref_appearance_conversation_ui_sent_bubble_color").getSummary());
    }

    @Test
    public void inboxWallpaperPickedIsCroppedIntoTheFileTheHomeScreenLoads() {
        AppearanceActivity activity = open();
        click(activity, "inbox_ui_background");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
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
        assertTrue(file.createNewFile());
        AppearanceActivity activity = open();
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("conversation_ui_background");
        assertTrue(box.isChecked());

        click(activity, "conversation_ui_background");
        assertFalse(file.exists());
    }
}
