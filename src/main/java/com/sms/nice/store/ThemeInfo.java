package com.sms.nice.store;

/**
 * One entry of the theme list: filled by ThemeInstalledView, shown by ThemeListAdapter.
 */
public class ThemeInfo {
    /** The theme's key: this app's package, a built-in id, or a theme package name. */
    public String key;
    /** The name shown under the preview. */
    public String label;
    /** The theme now applied; its row shows the tick. */
    public boolean selected;
    public boolean custom;
    /** The preview: a drawable name in the theme's package, or a local file. */
    public String previewPath;
    /** The package holding the preview drawable, when it is not the theme's own. */
    public String previewPackage;
    /**
     * From the config's theme_preview field.
     */
    public String previewUrl;
    /**
     * The theme's position in the downloaded config.
     */
    public int order;
    /** The installed package the theme came from. */
    public String packageName;
    /** 1 new, 2 hot. */
    public int badge;

    /**
     * Drops only the preview references; key, label and package stay.
     */
    public void release() {
        previewPath = null;
        previewPackage = null;
        previewUrl = null;
    }
}
