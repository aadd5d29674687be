/*
 * Preference row with a custom layout that shows its title and an image preview of the currently
 * selected appearance style. onCreateView builds the row and keeps the image view, and
 * updatePreview can be called again later to swap the image after the style changes.
 */
package com.sms.nice.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.util.MessageUtils;

public class StylePickerPreference extends Preference {

    /**
     * Stays null until onCreateView runs, so updatePreview does nothing before the row has been
     * built.
     */
    private ImageView previewImage;

    public StylePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.preference_custom, null);
        ((TextView) layout.findViewById(R.id.title)).setText(getTitle());
        previewImage = (ImageView) layout.findViewById(R.id.img);
        updatePreview();
        return layout;
    }

    public void updatePreview() {
        if (previewImage != null) {
            TypedArray styles = getContext().getResources().obtainTypedArray(R.array.appearance_style_preview);
            int styleIndex = MessageUtils.getStyleIndex(getContext());
            Drawable drawable = null;
            // An out-of-range style index leaves the current image unchanged; for example, with
            // three preview entries, index 3 skips the lookup.
            if (styles.length() > styleIndex) {
                int resId = styles.getResourceId(styleIndex, 0);
                drawable = getContext().getResources().getDrawable(resId);
            }
            if (drawable != null) {
                previewImage.setImageDrawable(drawable);
            }
            // The TypedArray is recycled whenever it was obtained, whether or not a drawable was
            // found.
            styles.recycle();
        }
    }
}
