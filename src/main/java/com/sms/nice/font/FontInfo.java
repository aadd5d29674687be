/*
 * Holds the fields that describe one font and derives two strings from them: a display label,
 * which toString returns, and a semicolon-separated form that FontListPreference stores and
 * compares. The label is built once in the constructor, so later changes to the public fields do
 * not change it.
 */
package com.sms.nice.font;

public class FontInfo {
    
    public String fontName;
    public String styleName;
    public String fileName;
    public String appName;
    public String path;
    public String label;
    
    public FontInfo(String path, String appName, String fileName, String fontName, String styleName) {
        this.path = null;
        this.appName = null;
        this.fileName = null;
        this.fontName = null;
        this.styleName = null;
        this.label = null;
        this.path = path;
        this.appName = appName;
        this.fileName = fileName;
        this.fontName = fontName;
        this.styleName = styleName;
        buildLabel();
    }
    
    @Override
    public String toString() {
        return this.label;
    }
    
    /**
     * Each non-null part is appended, with style and app wrapped in brackets. For example, font
     * Roboto, no style and app Notes give Roboto[Notes]; all-null fields give an empty label.
     */
    private void buildLabel() {
        StringBuffer stringbuffer = new StringBuffer();
        if (this.fontName != null) {
            stringbuffer.append(this.fontName);
        }
        if (this.styleName != null) {
            stringbuffer.append("[");
            stringbuffer.append(this.styleName);
            stringbuffer.append("]");
        }
        if (this.appName != null) {
            stringbuffer.append("[");
            stringbuffer.append(this.appName);
            stringbuffer.append("]");
        }
        this.label = stringbuffer.toString();
    }
    
    /**
     * Order is font;style;app;path;file; and the app part with its separator is added only when
     * appName is set, so the number of fields differs with and without an app name.
     */
    public String serialize() {
        StringBuffer stringbuffer = new StringBuffer();
        if(this.fontName != null) {
            stringbuffer.append(this.fontName);
        }
        stringbuffer.append(";");
        stringbuffer.append(this.styleName);
        if(this.appName != null) {
            stringbuffer.append(";");
            stringbuffer.append(this.appName);
        }
        stringbuffer.append(";").append(this.path).append(";").append(this.fileName).append(";");
        return stringbuffer.toString();
    }
}
