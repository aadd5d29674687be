/*
 * Settings screen for the app's look: font size and typeface, a font scan, inbox and conversation
 * wallpapers, color summaries and bubble style. Font size and font changes pass through one shared
 * change listener and set the changed flag, and onDestroy then ends the process shortly after the
 * screen closes. Wallpaper checkboxes open a picker with a request code. onActivityResult then
 * either hands the picked image to the cropper or unchecks the box and stores false. Color
 * summaries are recomputed on each resume and focus change, so they follow whatever BubbleUtil has
 * stored when the screen comes back into view.
 */
package com.sms.nice.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;
import com.sms.nice.font.FontListPreference;
import com.sms.nice.font.FontManager;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.ConversationListAdapter;
import com.sms.nice.util.FileUtils;
import com.sms.nice.util.MessageUtils;

import java.io.File;

public class AppearanceActivity extends BasePreferenceActivity implements
        FontListPreference.FontChangeListener {

    public final String tag = AppearanceActivity.class.getSimpleName();

    private ListPreference fontSizePref;
    private FontListPreference fontPref;
    private Preference scanFontPref;
    private CheckBoxPreference inboxBackgroundPref;
    private CheckBoxPreference inboxBackgroundBlurPref;
    private CheckBoxPreference conversationBackgroundPref;
    private Preference inboxTextColorPref;
    private Preference sentBubbleColorPref;
    private Preference sentTextColorPref;
    private Preference receivedBubbleColorPref;
    private Preference receivedBubbleTextColorPref;
    private Preference bubbleStylePref;

    /**
     * Set by a font size change, a font choice or the onFontChanged callback; onDestroy reads it
     * to decide whether to end the process.
     */
    private boolean changed;
    /**
     * Mirrors whether conversation_ui.png exists in the wallpaper dir, and decides whether a click
     * on the conversation background box picks a new image or deletes the current one.
     */
    private boolean hasConversationBackground;

    private final int defaultValue = 0;
    private final int altValue = 1;
    private float fontScale = 0.0f;

    /**
     * Shared by the font size, font and inbox text color preferences; returning true lets each new
     * value be persisted.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference,
                Object newValue) {
            if (preference == fontSizePref) {
                // The stored value string itself becomes the summary, matching what onResume reads
                // back from font_size.
                preference.setSummary((String) newValue);
                Analytics.onEvent(AppearanceActivity.this, "click_setting_appearance_font_size");
                changed = true;
            } else if (preference == fontPref) {
                changed = true;
                Analytics.onEvent(AppearanceActivity.this, "click_setting_appearance_select_font");
            } else if (preference == conversationBackgroundPref) {
            } else if (preference == inboxTextColorPref) {
                // Asks the conversation list adapter to rebuild with the new text color; this
                // branch leaves changed untouched, so no process exit follows.
                ConversationListAdapter.setRefreshNeeded(true);
            }
            return true;
        }
    };

    /**
     * Returning false keeps the default click handling, so onPreferenceTreeClick still runs for
     * the scan font entry.
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference == scanFontPref) {
                // Any exception while building or showing the scan dialog is swallowed, so the
                // settings screen stays open.
                try {
                    showScanFontDialog();
                } catch (Exception e) {
                }
            }
            return false;
        }
    };

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.preferences_appearance);

        // Must follow addPreferencesFromResource, because every findPreference lookup below needs
        // the inflated hierarchy.
        initPreferences();
    }

    private void initPreferences() {
        // Only the scan font entry is null-checked; the other keys must exist in
        // preferences_appearance with these exact types.
        fontSizePref = (ListPreference) findPreference("font_size");
        fontSizePref.setOnPreferenceChangeListener(changeListener);

        fontPref = (FontListPreference) findPreference("pref_theme_select_font");
        fontPref.setOnPreferenceChangeListener(changeListener);
        // Registers this activity for font callbacks, so onFontChanged also sets changed.
        fontPref.setChangeListener(this);

        scanFontPref = (Preference) findPreference("pref_theme_scan_font");
        if (scanFontPref != null) {
            scanFontPref.setOnPreferenceClickListener(clickListener);
        }

        inboxBackgroundPref = (CheckBoxPreference) findPreference("inbox_ui_background");
        inboxBackgroundBlurPref = (CheckBoxPreference) findPreference("inbox_ui_background_blur");

        conversationBackgroundPref = (CheckBoxPreference) findPreference("conversation_ui_background");
        // The checkbox state comes from the file on disk rather than the stored boolean, so a
        // missing image shows as unchecked.
        String path = FileUtils.getWallpaperDir() + "/conversation_ui.png";
        hasConversationBackground = new File(path).exists();
        conversationBackgroundPref.setChecked(hasConversationBackground);

        inboxTextColorPref = (Preference) findPreference("pref_appearance_inbox_ui_text_color");
        inboxTextColorPref.setOnPreferenceChangeListener(changeListener);

        sentBubbleColorPref = (Preference) findPreference("pref_appearance_conversation_ui_sent_bubble_color");
        sentTextColorPref = (Preference) findPreference("pref_appearance_conversation_ui_sent_text_color");
        receivedBubbleColorPref = (Preference) findPreference("pref_appearance_conversation_ui_received_bubble_color");
        receivedBubbleTextColorPref = (Preference) findPreference("pref_appearance_conversation_ui_received_bubble_text_color");

        bubbleStylePref = (Preference) findPreference("pref_appearance_conversation_ui_bubble_style");
    }

    @Override
    public void onFontChanged() {
        // Has the same effect as a font size change: the process ends when this screen is
        // destroyed.
        changed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only font-related changes set this flag; color or wallpaper edits alone never end the
        // process.
        if (changed) {
            restartApp();
        }
    }

    /**
     * Shows a progress dialog and starts a FontManager scan whose Handler updates the scanned
     * package and found count. When the scan ends, the Handler reloads the font list and closes
     * the dialog. Back or Cancel stops the scan through cancelScan.
     */
    private void showScanFontDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View scanFontDialogView = getLayoutInflater().inflate(R.layout.theme_scan_font_dialog, null);

        final TextView packager = (TextView) scanFontDialogView.findViewById(R.id.theme_scan_font_pakge);
        final TextView countTv = (TextView) scanFontDialogView.findViewById(R.id.theme_scan_font_count);
        // Starts the counter at zero before any scan message arrives.
        countTv.setText(getString(R.string.pref_theme_scan_font_count, 0));

        final FontManager fm = FontManager.getInstance();

        builder.setTitle(R.string.pref_theme_scan_font_title)
        .setView(scanFontDialogView)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fm.cancelScan();
            }

        }).create();

        final AlertDialog dialog = builder.create();
        // Outside touches cannot close the dialog, and Back is consumed below, so the scan is
        // always cancelled together with the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    fm.cancelScan();
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    ret = true;
                }
                return ret;
            }
        });

        // The dialog is shown before the scan starts, so the first messages update visible views;
        // a failure to show is ignored and the scan still runs.
        try {
            dialog.show();
        } catch (Exception e) {
        }

        // The no-argument Handler binds to the UI thread this method runs on, so scan messages can
        // touch the dialog views directly.
        fm.startScan(this, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is cast before the switch, so every message is expected to carry a
                // FontScanResult.
                final FontManager.FontScanResult fr = (FontManager.FontScanResult) msg.obj;

                // arg1 selects the update: 1 shows the package being scanned, 2 the running count
                // and 3 the end of the scan. Other values are ignored.
                switch (msg.arg1) {
                case 1:
                    packager.setText(fr.packageName);
                    break;
                case 2:
                    countTv.setText(getString(R.string.pref_theme_scan_font_count, fr.count));
                    break;
                case 3:
                    // The font list is reloaded only when the result reports a finished scan, but
                    // the dialog is dismissed either way.
                    if (fr.finished) {
                        if (fontPref != null) {
                            fontPref.requestReload();
                        }
                    }
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
                }
            }
        });
        Analytics.onEvent(this, "click_setting_appearance_scan_font");
    }

    // Ends the process shortly after the screen is closed
    private void restartApp() {
        Handler handler = new Handler();
        // The 100 ms delay lets onDestroy return before System.exit ends the process.
        handler.postDelayed(new Runnable() {
            public void run() {
                System.exit(0);
            }
        }, 100);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Shows the saved font_size value, or Normal when nothing has been stored yet.
        if (fontSizePref != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String value = sp.getString("font_size", "Normal");
            fontSizePref.setSummary(value);
        }
        updateSummaries();
        Analytics.onPageStart("AppearanceActivity");
        Analytics.onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Summaries are also refreshed when focus returns, for example after a dialog shown over
        // this screen closes.
        updateSummaries();
    }

    /**
     * Each color preference reads Custom or Default from the color BubbleUtil currently stores;
     * nothing is cached between calls.
     */
    private void updateSummaries() {

        // -2 marks a color that was never customized
        boolean isInboxTextCustom = (BubbleUtil.getInboxTextColor(this) != -2);
        boolean isSentBubbleCustom= (BubbleUtil.getSentBubbleColor(this) != -2);
        boolean isSentTextCustom= (BubbleUtil.getSentTextColor(this) != -2);
        boolean isReceivedBubbleCustom= (BubbleUtil.getReceivedBubbleColor(this) != -2);
        boolean isReceivedTextCustom= (BubbleUtil.getReceivedBubbleTextColor(this) != -2);

        String defaultStr = getString(R.string.default_s);
        String customStr = getString(R.string.custom);

        inboxTextColorPref.setSummary(isInboxTextCustom ? customStr : defaultStr);
        sentBubbleColorPref.setSummary(isSentBubbleCustom ? customStr : defaultStr);
        sentTextColorPref.setSummary(isSentTextCustom ? customStr : defaultStr);
        receivedBubbleColorPref.setSummary(isReceivedBubbleCustom ? customStr : defaultStr);
        receivedBubbleTextColorPref.setSummary(isReceivedTextCustom ? customStr : defaultStr);
    }

    @Deprecated
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // This runs after a CheckBoxPreference has toggled itself, so isChecked already holds the
        // new state.
        switch (preference.getKey()) {
        case "inbox_ui_background":
            // Only a newly checked box opens the picker with request 103; unchecking just keeps
            // the stored false.
            if (((CheckBoxPreference) preference).isChecked()) {
                MessageUtils.pickWallpaper(this, 103);
            }
            Analytics.onEvent(this, "click_setting_appearance_inbox_cust_bg");
            break;

        case "inbox_ui_background_blur":
            Analytics.onEvent(this, "click_setting_appearance_inbox_bg_blur");
            break;

        case "conversation_ui_background":
            // Goes by the file flag, not the checkbox. With no image it opens the picker with
            // request 104; with an image it deletes conversation_ui.png and clears the flag.
            if (!hasConversationBackground) {
                MessageUtils.pickWallpaper(this, 104);
            } else {
                String path = FileUtils.getWallpaperDir() + "/conversation_ui.png";
                new File(path).delete();
                hasConversationBackground = false;
            }
            Analytics.onEvent(this, "click_setting_appearance_conv_cust_bg");
            break;

        case "pref_appearance_conversation_ui_bubble_style":
            showBubbleStyleDialog();
            break;
        }

        // Every branch falls through to the superclass, so each click also gets the default
        // handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes match the ones sent from onPreferenceTreeClick: 103 for the inbox
        // wallpaper, 104 for the conversation wallpaper.
        switch (requestCode) {
        case 103:
            // A cancelled or empty inbox pick unchecks the box, so it does not show a background
            // that was never set.
            if (data != null && resultCode == RESULT_OK) {
                MessageUtils.cropWallpaper(this, data.getData(), 100, null);
            } else {
                clearCheckBoxPreference("inbox_ui_background");
            }
            break;

        case 104:
            // For the conversation wallpaper any non-null data counts as a pick, and the flag
            // turns true before cropping runs.
            if (data == null) {
                clearCheckBoxPreference("conversation_ui_background");
                hasConversationBackground = false;
            } else {
                hasConversationBackground = true;
                MessageUtils.cropWallpaper(this, data.getData(), 101, null);
            }
            break;
        }
    }

    /**
     * Clears both the on-screen box and the stored boolean with a synchronous commit, so the two
     * agree right away.
     */
    private void clearCheckBoxPreference(String key) {
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
        pref.setChecked(false);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
        .edit()
        .putBoolean(key, false)
        .commit();
    }

    /**
     * Lists 20 bubble previews in a plain ListView; tapping one saves its position as the style
     * through BubbleUtil and closes the dialog.
     */
    private void showBubbleStyleDialog() {
        AlertDialog.Builder builder;
        AlertDialog dialog;
        builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);

        builder.setTitle(R.string.conversation_bubble_style);

        BubbleStyleAdapter adapter = new BubbleStyleAdapter();

        ListView bubbleStyleLV = new ListView(this);
        bubbleStyleLV.setAdapter(adapter);
        bubbleStyleLV.setDivider(null);

        // setScrollBarFadeDuration is guarded by API 16 and a catch, so older releases keep the
        // default fade.
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                bubbleStyleLV.setScrollBarFadeDuration(0);
            } catch (Exception e) {
            }
        }

        if (bubbleStyleLV != null) {
            builder.setView(bubbleStyleLV);
        }

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog = builder.show();

        // The item listener is attached after show() because it needs the dialog that call returns
        // in order to dismiss it.
        bubbleStyleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions 0 to 19 are stored as the style index, which BubbleStyleAdapter's
                // constructor reads back to check the matching radio button.
                BubbleUtil.setBubbleStyle(AppearanceActivity.this, position);
                dialog.dismiss();
            }
        });
    }

    public static class ViewCache {

        // Child views are cached in a SparseArray stored as the parent's tag
        public static <T extends View> T findViewCached(View parent, int id) {
            // The parent's tag must be unset or this SparseArray; any other tag object fails this
            // cast.
            SparseArray<View> cacheView = (SparseArray<View>) parent.getTag();
            if (cacheView == null) {
                cacheView = new SparseArray<View>();
                parent.setTag(cacheView);
            }

            View output = cacheView.get(id);
            // A miss stores whatever findViewById returns, but a stored null looks the same as a
            // miss and is searched again next time.
            if (output == null) {
                output = parent.findViewById(id);
                cacheView.put(id, output);
            }
            return (T)output;
        }
    }

    /**
     * Backs the bubble style list with fixed positions 0 to 19, each item being its own position.
     */
    private class BubbleStyleAdapter extends BaseAdapter {
        private final int bubbleCount = 20;
        /**
         * Read once when the adapter is built, so the checked row reflects the style saved before
         * the dialog opened.
         */
        private int selectedStyle = 0;

        public BubbleStyleAdapter() {
            selectedStyle = BubbleUtil.getBubbleStyle(AppearanceActivity.this);
        }

        @Override
        public int getCount() {
            return bubbleCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return bubbleCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView;
            // Recycled rows keep their cached child views in the tag, so only newly inflated rows
            // pay for findViewById.
            if (convertView == null) {
                contentView = LayoutInflater.from(AppearanceActivity.this).inflate(R.layout.bubble_preview_layout, null);
            } else {
                contentView = convertView;
            }

            ImageView bubbleImg = (ImageView) ViewCache.findViewCached(contentView, R.id.bubble_preview_img_right);
            // Positions map to 1-based drawable names: position 0 loads bubble_preview_img_1, and
            // position 19 loads bubble_preview_img_20.
            bubbleImg.setImageResource(getResources().getIdentifier("bubble_preview_img_" + (position + 1), "drawable", getPackageName()));

            AppCompatRadioButton radioBtn = (AppCompatRadioButton) ViewCache.findViewCached(contentView, R.id.radio_btn);

            // The radio button is set in both branches because a recycled row may still be checked
            // from another position.
            if (position == selectedStyle) {
                radioBtn.setChecked(true);
            } else {
                radioBtn.setChecked(false);
            }
            return contentView;
        }

    }

}
