package com.sms.nice.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sms.nice.R;
import com.sms.nice.util.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The store's second page: the themes of the downloaded config (ThemeConfigService) that are not
 * installed, with their saved previews. A tap opens the theme's store page.
 */
public class ThemeConfigView extends ThemeView implements AdapterView.OnItemClickListener {

    private ThemeListAdapter themeAdapter;
    private GridView gridView;

    public ThemeConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.theme_list_view, this, true);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onShow() {
        refresh();
    }

    @Override
    public void refresh() {
        // The old adapter is released before it is replaced, on every refresh.
        if (themeAdapter != null) {
            themeAdapter.release();
        }
        themeAdapter = new ThemeListAdapter(getContext(), loadThemeItems(), false);
        gridView.setAdapter(themeAdapter);
        // The adapter also hears about rows leaving the grid, so it can drop their previews.
        gridView.setRecyclerListener(themeAdapter);
    }

    private List<ThemeInfo> loadThemeItems() {
        List<ThemeInfo> items = new ArrayList<ThemeInfo>();
        try {
            // readConfig throws IOException when no config is saved; a bad file throws
            // JSONException.
            JSONArray themes = new JSONObject(ThemeConfigService.readConfig()).getJSONArray("themes");
            for (int i = 0; i < themes.length(); i++) {
                JSONObject obj = themes.getJSONObject(i);
                ThemeInfo t = new ThemeInfo();
                // optString gives an empty string for a missing field rather than throwing.
                t.label = obj.optString("theme_name_en");
                t.packageName = obj.optString("package_name");
                // Config themes are keyed by package name.
                t.key = t.packageName;
                t.previewUrl = obj.optString("theme_preview");
                // The saved preview is found by the theme's English name.
                t.previewPath = ThemeConfigService.getIconPath(t.label);
                // The index counts skipped installed themes too, so orders can have gaps, such as
                // 0, 2, 3.
                t.order = i;
                // Installed themes are left out here; the installed list shows them.
                if (!isInstalled(t.packageName)) {
                    items.add(t);
                }
            }
        } catch (IOException e) {
            // no config saved yet: the list stays empty
        } catch (JSONException e) {
            // not a config: the list stays empty
        }
        return items;
    }

    /** An installed theme is listed once, among the installed ones. */
    private boolean isInstalled(String packageName) {
        try {
            // Flags 0: only whether the package exists matters.
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the current adapter, rebuilt on each refresh.
        MessageUtils.openMarketPage(getContext(), themeAdapter.getTheme(position).packageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (themeAdapter != null) {
            themeAdapter.release();
        }
    }
}
