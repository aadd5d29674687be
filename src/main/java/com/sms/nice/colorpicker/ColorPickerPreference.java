package com.sms.nice.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sms.nice.R;

/**
 * A colour preference: its row shows the colour once one is set (when the preview is enabled) and a click opens a
 * compact picker with a swatch, one slider per channel (alpha only when enabled) and an optional
 * hex field. OK stores the colour as an int under the key, after the change listener agrees. A
 * preference made in code and never added to a screen stores into the default preferences.
 */
public class ColorPickerPreference extends Preference implements DialogInterface.OnClickListener {

    private int color = Color.BLACK;
    private int pickedColor;
    private boolean alphaSliderEnabled;
    private boolean hexValueEnabled;
    private boolean previewEnabled = true;
    private boolean hasColor;
    private boolean updating;

    private AlertDialog dialog;
    private View swatch;
    private SeekBar[] bars;
    private EditText hexView;

    public ColorPickerPreference(Context context) {
        this(context, null);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaSliderEnabled(boolean enabled) {
        alphaSliderEnabled = enabled;
    }

    public void setHexValueEnabled(boolean enabled) {
        hexValueEnabled = enabled;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
        notifyChanged();
    }

    public void setColor(int color) {
        this.color = color;
        hasColor = true;
        // persistInt fails when the preference has no manager, as for one made in code and never
        // added to a screen. The colour then goes straight to the default preferences, but only
        // when persisting was wanted at all.
        if (!persistInt(color) && isPersistent() && hasKey()) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(getKey(), color).commit();
        }
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default attribute is read as a colour, so both a literal and a colour resource work;
        // a missing value gives black.
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // an unset colour shows no swatch: its readers keep their own default
            hasColor = getSharedPreferences() != null && getSharedPreferences().contains(getKey());
            // An unset key keeps the current colour, which is black unless it was set before.
            color = getPersistedInt(color);
        } else if (defaultValue != null) {
            // setColor also persists the default and marks the colour as set, so the swatch shows.
            setColor((Integer) defaultValue);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            // The row view can be bound again, so old boxes are cleared first; otherwise each bind
            // would add another swatch.
            frame.removeAllViews();
            if (previewEnabled && hasColor) {
                View box = new View(getContext());
                box.setBackgroundColor(color);
                int size = dp(28);
                frame.addView(box, new LinearLayout.LayoutParams(size, size));
                // The frame may start hidden. With no colour it stays cleared and keeps whatever
                // visibility it had.
                frame.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onClick() {
        showDialog(null);
    }

    /**
     * Opens the picker on the current colour; a saved dialog state is restored when given.
     */
    public void showDialog(Bundle state) {
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        content.setPadding(pad, pad, pad, 0);

        swatch = new View(context);
        content.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        // All four bars always exist even when alpha is hidden, because showColor and the listener
        // index bars[0] to bars[3].
        bars = new SeekBar[4];
        String[] labels = {"A", "R", "G", "B"};
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            label.setMinWidth(dp(24));
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setOnSeekBarChangeListener(barListener);
            row.addView(bars[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (i == 0 && !alphaSliderEnabled) {
                row.setVisibility(View.GONE);
            }
            content.addView(row);
        }

        hexView = new EditText(context);
        hexView.setSingleLine(true);
        hexView.setHint(R.string.color_picker_hex);
        // Nine characters fit "#AARRGGBB".
        hexView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        hexView.addTextChangedListener(hexWatcher);
        hexView.setVisibility(hexValueEnabled ? View.VISIBLE : View.GONE);
        content.addView(hexView);

        // Without the alpha slider the hidden alpha cannot be changed, so the picker opens opaque:
        // 0x80FF0000 opens as 0xFFFF0000.
        showColor(alphaSliderEnabled ? color : (color | 0xFF000000), true, true);

        dialog = new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(content)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The listener may veto the change. pickedColor is the last colour shown, from a slider or
        // the hex field.
        if (which == DialogInterface.BUTTON_POSITIVE && callChangeListener(pickedColor)) {
            setColor(pickedColor);
        }
    }

    private void showColor(int c, boolean updateBars, boolean updateHex) {
        pickedColor = c;
        // setProgress and setText fire the bar and hex listeners. The flag keeps them from feeding
        // the colour back into showColor.
        updating = true;
        // The control the user is editing is not rewritten; rewriting the hex text while typing
        // would replace the user's input.
        if (updateBars) {
            bars[0].setProgress(Color.alpha(c));
            bars[1].setProgress(Color.red(c));
            bars[2].setProgress(Color.green(c));
            bars[3].setProgress(Color.blue(c));
        }
        if (updateHex) {
            // With alpha, 0x80FF0000 shows as "#80FF0000". Without it, the alpha is masked off and
            // it shows as "#FF0000".
            hexView.setText(alphaSliderEnabled ? String.format("#%08X", c) : String.format("#%06X", c & 0xFFFFFF));
        }
        updating = false;
        swatch.setBackgroundColor(c);
    }

    private final SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!updating) {
                // A hidden alpha bar counts as fully opaque.
                int alpha = alphaSliderEnabled ? bars[0].getProgress() : 255;
                showColor(Color.argb(alpha, bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress()),
                        false, true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final TextWatcher hexWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text written by showColor itself is ignored.
            if (updating) {
                return;
            }
            String hex = s.toString().trim();
            if (!hex.startsWith("#")) {
                hex = "#" + hex;
            }
            // Only whole values are parsed, so partial input leaves the colour alone. "#RRGGBB"
            // parses as opaque; "#AARRGGBB" is accepted only with the alpha slider.
            if (hex.length() == 7 || (hex.length() == 9 && alphaSliderEnabled)) {
                try {
                    showColor(Color.parseColor(hex), true, false);
                } catch (IllegalArgumentException e) {
                    // not a colour yet: keep the last one
                }
            }
        }
    };

    private int dp(int value) {
        // The int cast rounds down: 28 dp at density 1.5 is 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
