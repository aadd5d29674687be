/*
 * Preference that lists available fonts in a single-choice dialog and stores the chosen font as
 * its serialized FontInfo string. Each time the dialog is prepared, font descriptions come from
 * FontManager, and an AsyncTask builds typefaces into a cache that the list adapter shares. Rows
 * draw in their own font from that cache, or build the typeface on the spot while the cache is
 * empty. Tapping a row closes the dialog as a positive result; the value is then persisted, the
 * summary is set to the font label, and the FontChangeListener is notified.
 */
package com.sms.nice.font;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class FontListPreference extends DialogPreference {
    
    /**
     * Checked row, taken from indexOfFont for the current value; -1 when that value matches no
     * loaded font.
     */
    private int selectedIndex;
    private String selectedFontName;
    private ListAdapter adapter;
    private LoadFontsTask loadTask;
    /**
     * Filled by LoadFontsTask with one entry per fontInfos item in the same order, and read by the
     * adapter on the UI thread.
     */
    private List<TypefaceEntry> cachedTypefaces;
    private ArrayList<FontInfo> fontInfos;
    private FontChangeListener changeListener;
    private PackageManager packageManager = null;
    /**
     * Forces the next dialog to reload the font list and the typeface cache even when both are
     * already filled.
     */
    private boolean reloadPending = false;
    private Context context;
    
    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.packageManager = context.getPackageManager();
        // No font list exists yet, so the summary is rebuilt from the stored string instead of a
        // FontInfo label.
        String font = MessageUtils.getFontPreference(context);
        updateSummary(font);
    }

    public void setChangeListener(FontChangeListener maFontListener) {
        this.changeListener = maFontListener;
    }
    
    /**
     * Formats the first three fields like FontInfo's label. For example,
     * Roboto;Bold;Notes;/fonts;r.ttf; splits into 5 parts, because the trailing empty part is
     * dropped, and gives Roboto[Bold][Notes]. A value without an app name splits into only 4 parts
     * and leaves the summary unchanged.
     */
    private void updateSummary(String font) {
        if (font != null) {
            String[] strings = font.split(";");
            if (strings != null && strings.length >= 5) {
                StringBuffer sb = new StringBuffer();
                if (strings[0] != null) {
                    sb.append(strings[0]);
                }
                if (strings[1] != null) {
                    sb.append("[");
                    sb.append(strings[1]);
                    sb.append("]");
                }
                if (strings[2] != null) {
                    sb.append("[");
                    sb.append(strings[2]);
                    sb.append("]");
                }
                setSummary(sb.toString());
            }
        }
    }
    
    /**
     * The font list is fetched synchronously before the task starts, because the task reads
     * fontInfos. The task runs on the shared thread pool, so the dialog opens before typefaces
     * exist.
     */
    private void reloadFonts() {
        if (reloadPending || fontInfos == null || fontInfos.isEmpty()) {
            fontInfos = FontManager.getInstance().loadFontInfos(context);
        }
        if (reloadPending || cachedTypefaces == null || cachedTypefaces.isEmpty() || cachedTypefaces.size() == 0) {
            loadTask = new LoadFontsTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
        }
        reloadPending = false;
    }

    public FontListPreference(Context context) {
        this(context, null);
    }
    
    /**
     * Only sets the flag; the actual reload happens when the dialog is next prepared.
     */
    public void requestReload() {
        reloadPending = true;
    }

    /**
     * Persists first, then sets the summary only if the value is found in the loaded list; before
     * any list is loaded, the index is -1 and the earlier summary stays. The listener runs on
     * every call, including the initial one from onSetInitialValue.
     */
    public void setValue(String aValue) {
        selectedFontName = aValue;
        persistString(aValue);
        int index = findSelectedIndex();
        if (index >= 0) {
            if (fontInfos == null || fontInfos.isEmpty() || fontInfos.size() == 0) {
                setSummary(null);
            } else {
                setSummary(fontInfos.get(index).label);
            }
        }
        if (changeListener != null) {
            changeListener.onFontChanged();
        }
    }

    public String getValue() {
        return selectedFontName;
    }

    /**
     * Matches the whole serialized string, so fonts that differ in any field, path included, are
     * distinct. The scan runs from the end, so with duplicates the last one wins; null input or an
     * empty list gives -1.
     */
    public int indexOfFont(String aFontName) {
        if (aFontName != null && fontInfos != null && !fontInfos.isEmpty() && fontInfos.size() != 0) {
            for (int i = fontInfos.size() - 1; i >= 0; i--) {
                if (fontInfos.get(i).serialize().equals(aFontName))
                    return i;
            }
        }
        return -1;
    }

    private int findSelectedIndex() {
        return indexOfFont(selectedFontName);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        
        reloadFonts();
        // The dialog has no rows to show without fonts, so an empty load ends here with an
        // exception.
        if (fontInfos == null || fontInfos.isEmpty()) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }
        selectedIndex = findSelectedIndex();
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return fontInfos.size();
            }

            @Override
            public Object getItem(int i) {
                return getTitle(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }
            
            @Override
            public View getView(int i, View view, ViewGroup viewgroup) {
                TextView textview = null;
                CheckedTextView checkedtextview = null;
                // A row is inflated unless the recycled view is itself a CheckedTextView, and only
                // a newly inflated row gets its title, font and check mark bound; a reused view is
                // returned as it is.
                if (view == null || !(view instanceof CheckedTextView)) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.font_listview_row, viewgroup, false);

                    textview = (TextView) view.findViewById(R.id.titleId);
                    checkedtextview = (CheckedTextView) view.findViewById(R.id.checkboxId);
                }

                if (textview != null) {
                    bindRow(checkedtextview, textview, i);
                }

                return view;
            }
            
            private void bindRow(CheckedTextView checkedtextview, TextView textview, int i) {
                CharSequence title = getTitle(i);
                textview.setText(title);
                
                // While the task is still running or was never started, each row builds its
                // typeface synchronously on the UI thread.
                if (cachedTypefaces == null || cachedTypefaces.isEmpty() || cachedTypefaces.size() == 0) {
                    applyTypeface(textview, i);
                } else {
                    // The cache holds one entry per font, with a null typeface where loading
                    // failed; the exception path rebuilds the typeface for this row directly.
                    try {
                        textview.setTypeface(cachedTypefaces.get(i).typeface, cachedTypefaces.get(i).styleId);
                    } catch (Exception e) {
                        applyTypeface(textview, i);
                    }
                }
                boolean flag = selectedIndex == i;
                checkedtextview.setChecked(flag);
            }
            
            private void applyTypeface(TextView textview, int i) {
                Typeface typeface = FontManager.createTypeface(getContext(), 
                        fontInfos.get(i).fontName, fontInfos.get(i).styleName, fontInfos.get(i).appName,
                        fontInfos.get(i).path, fontInfos.get(i).fileName, packageManager);
                if (typeface != null) {
                    textview.setTypeface(typeface, FontManager.getStyleId(fontInfos.get(i).styleName));
                }
            }

            public CharSequence getTitle(int i) {
                CharSequence title = fontInfos.get(i).label;
                return title;
            }

        };
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                selectedIndex = i;
                // Passing -1, the positive button id, makes the dialog close with positiveResult
                // true, so a tap both chooses and confirms; the OK button is removed below.
                FontListPreference.this.onClick(dialoginterface, -1);
                dialoginterface.dismiss();
            }
        });
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Saves only if the OnPreferenceChangeListener accepts the new string. A cancel, or an
        // index of -1 when no row was chosen, changes nothing.
        if (positiveResult && selectedIndex >= 0 && fontInfos != null && !fontInfos.isEmpty() && fontInfos.size() != 0) {
            String value = fontInfos.get(selectedIndex).serialize();
            if (callChangeListener(value) && value != null) {
                setValue(value);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        return typedArray.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current field serves as the fallback if nothing is persisted;
        // otherwise the XML default string from onGetDefaultValue is used.
        setValue(restoreValue ? getPersistedString(selectedFontName) : (String) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // A persistent value is already in SharedPreferences, so only an unpersisted value is
        // carried in the saved state.
        if (isPersistent()) {
            return parcelable;
        } else {
            SavedState savedstate = new SavedState(parcelable);
            savedstate.fontName = getValue();
            return savedstate;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Only state of exactly this class is unwrapped to restore the value; anything else goes
        // to the superclass unchanged.
        if (parcelable == null || !parcelable.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(parcelable);
            return;
        } else {
            SavedState savedstate = (SavedState) parcelable;
            super.onRestoreInstanceState(savedstate.getSuperState());
            setValue(savedstate.fontName);
            return;
        }
    }
    
    private static class SavedState extends Preference.BaseSavedState {

        String fontName;

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeString(fontName);
        }

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }
    }
    
    /**
     * The background step fills the shared typeface cache, and the post-execute step, on the UI
     * thread, refreshes the open list so its rows switch to the cached fonts.
     */
    private class LoadFontsTask extends AsyncTask {

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object... aobj) {
            return loadTypefaces((Integer[]) aobj);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object obj) {
            onTypefacesLoaded((List<TypefaceEntry>) obj);
        }

        protected List<TypefaceEntry> loadTypefaces(Integer... aintegrr) {
            if (fontInfos != null && !fontInfos.isEmpty()) {
                if (cachedTypefaces == null) {
                    cachedTypefaces = new ArrayList<TypefaceEntry>();
                }
                // The cache is emptied before the loop and filled only after every font is
                // processed, so during loading the adapter sees an empty cache and builds
                // typefaces itself rather than reading a partial list.
                cachedTypefaces.clear();
                List<TypefaceEntry> listTypeface = new ArrayList<TypefaceEntry>();
                for (int i = 0; i < fontInfos.size(); ++i) {
                    Typeface typeface = FontManager.createTypeface(getContext(), 
                            fontInfos.get(i).fontName, fontInfos.get(i).styleName, fontInfos.get(i).appName, 
                            fontInfos.get(i).path, fontInfos.get(i).fileName, packageManager);
                    // Fonts that fail to load get an entry with a null typeface, so entries keep
                    // list order and match fontInfos one to one.
                    if (typeface != null) {
                        int style = FontManager.getStyleId(fontInfos.get(i).styleName);
                        listTypeface.add(new TypefaceEntry(typeface, style));
                    } else {
                        listTypeface.add(new TypefaceEntry(null, Typeface.NORMAL));
                    }
                }
                cachedTypefaces.addAll(listTypeface);
            }
            return cachedTypefaces;
        }

        protected void onTypefacesLoaded(List<TypefaceEntry> results) {
            // The adapter exists only after a dialog has been prepared; before that there are no
            // rows to refresh.
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
            super.onPostExecute(results);
        }

    }
    
    /**
     * Pairs a typeface with the style flag from FontManager.getStyleId; a row applies both
     * together through setTypeface.
     */
    private class TypefaceEntry {
        private Typeface typeface;
        private int styleId;

        public TypefaceEntry(Typeface face, int aStyleId) {
            typeface = face;
            styleId = aStyleId;
        }
    }
    
    /**
     * setValue calls this even when the new value equals the old one.
     */
    public interface FontChangeListener {
        /**
         * Called after the font value has been set.
         */
        public void onFontChanged();
    }
}
