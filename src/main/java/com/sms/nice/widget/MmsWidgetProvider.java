package com.sms.nice.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sms.nice.R;

/**
 * The home-screen widget: a panel that opens the conversation list, redrawn when the threads
 * change.
 */
public class MmsWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mms_widget);
            views.setOnClickPendingIntent(R.id.widget_title, pending);
            manager.updateAppWidget(id, views);
        }
    }

    /** Redraws every placed widget after the threads changed. */
    public static void notifyDatasetChanged(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MmsWidgetProvider.class));
        if (ids != null && ids.length > 0) {
            new MmsWidgetProvider().onUpdate(context, manager, ids);
        }
    }
}
