/*
 * Renders one emoji as a square drawable inside text. getDrawable loads the image by resource id
 * from one of two places: a plugin package context kept in the shared EmojiManager.appContext when
 * MmsApp.usePluginEmoji is set, or otherwise the given or application context. The base span's
 * getSize and draw then use that drawable. Both overrides catch the NullPointerException raised
 * when no drawable is available, so the span measures zero and draws nothing instead of crashing.
 */
package com.sms.nice.emoji;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.sms.nice.MmsApp;
import com.sms.nice.telephony.DebugLog;

import java.lang.ref.WeakReference;

class EmojiSpan extends DynamicDrawableSpan {

    private final int resourceId;
    /**
     * Side length in pixels; the drawable's bounds are set to size by size.
     */
    private final int size;
    /**
     * May be null; getDrawable then falls back to MmsApp.getAppContext().
     */
    private final Context context;
    private Drawable drawable;
    /**
     * The only reference that keeps the loaded drawable between calls, because the strong field is
     * cleared right after loading.
     */
    private WeakReference<Drawable> drawableRef;

    public EmojiSpan(Context context, int resource, int size) {
        this.context = context;
        this.resourceId = resource;
        this.size = size;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int size = 0;
        try {
            size = super.getSize(paint, text, start, end, fm);
        } catch (NullPointerException e) {
            DebugLog.error("EmojiconSpan---getSize!!!!!!!!!!!!!!!!!!!!!");
        }
        return size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        } catch (NullPointerException e) {
            DebugLog.error("EmojiconSpan---draw!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    @Override
    public Drawable getDrawable() {
        // Since drawable is nulled after every load, this check passes on each call and the
        // resource is read again every time.
        if (drawable == null) {
            // Emoji drawables may come from an external plugin package.
            Context pluginContext = null;
            try {
                if (MmsApp.usePluginEmoji) {
                    if (EmojiManager.appContext == null) {
                        // Created once and then reused by every span through the static
                        // EmojiManager field.
                        EmojiManager.appContext = context.createPackageContext("com.kksms.emoji.plugins", 0);
                    }
                    pluginContext = EmojiManager.appContext;
                } else {
                    pluginContext = context;
                    if (pluginContext == null) {
                        pluginContext = MmsApp.getAppContext();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                System.gc();
                // When the plugin package is missing, images come from local resources instead.
                pluginContext = context != null ? context : MmsApp.getAppContext();
            } finally {
                Resources res = pluginContext.getResources();
                try {
                    drawable = res.getDrawable(resourceId);
                }catch (Resources.NotFoundException e){
                    DebugLog.error("EmojiconSpan---Resources.NotFoundException!!!!!!!!!!!!!!!!!!!!!");
                }
                // If the lookup failed, drawable stays null and drawableRef keeps its previous
                // value, which may itself be null.
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                    drawableRef = new WeakReference<Drawable>(drawable);
                    drawable = null;
                }
            }
        }

        // Yields null if the weak reference was cleared by the collector or never set.
        return drawableRef == null ? null : drawableRef.get();
    }
}
