package com.sms.nice.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.sms.nice.R;
import com.sms.nice.ui.ComposeMessageActivity;

/**
 * The home-screen widget: the threads of the device store as a list (rows from
 * MmsWidgetService), a tap on a row opens that thread, a tap on the title opens the app.
 */
public class MmsWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // Distinct request codes (0 and 1) and targets keep these two PendingIntents apart.
        // FLAG_UPDATE_CURRENT makes an existing one take this intent's extras.
        PendingIntent openApp = PendingIntent.getActivity(context, 0,
                new Intent(context, com.sms.nice.ui.MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Rows fill in the thread (ComposeMessageActivity.createIntent).
        PendingIntent openThread = PendingIntent.getActivity(context, 1,
                new Intent(context, ComposeMessageActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        for (int id : appWidgetIds) {
            Intent rows = new Intent(context, MmsWidgetService.class);
            rows.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Extras do not count when intents are compared, so the widget id is written into the
            // data URI. Without it, every placed widget would share one rows intent.
            rows.setData(Uri.parse(rows.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mms_widget);
            views.setOnClickPendingIntent(R.id.widget_title, openApp);
            views.setRemoteAdapter(R.id.widget_list, rows);
            // With zero rows the list is hidden and widget_empty is shown.
            views.setEmptyView(R.id.widget_list, R.id.widget_empty);
            // Each row's fill-in intent from MmsWidgetService is merged into this template.
            views.setPendingIntentTemplate(R.id.widget_list, openThread);
            manager.updateAppWidget(id, views);
        }
        super.onUpdate(context, manager, appWidgetIds);
    }

    /** Has every placed widget read the threads again after they changed. */
    public static void notifyDatasetChanged(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Without a widget manager there is no widget to refresh.
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MmsWidgetProvider.class));
        // No widget placed: nothing to notify.
        if (ids != null && ids.length > 0) {
            manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
        }
    }
}
