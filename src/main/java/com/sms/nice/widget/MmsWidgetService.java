package com.sms.nice.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sms.nice.R;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.ui.ComposeMessageActivity;

import java.text.DateFormat;

/** The rows of MmsWidgetProvider's list: the device store's threads, newest first. */
public class MmsWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ConversationRowsFactory(getApplicationContext());
    }

    static class ConversationRowsFactory implements RemoteViewsFactory {
        private final Context context;
        private Cursor cursor;

        ConversationRowsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
            onDataSetChanged();
        }

        @Override
        public void onDataSetChanged() {
            Cursor old = cursor;
            cursor = SmsMmsDbManager.query(context, Conversation.CONTENT_URI, Conversation.PROJECTION,
                    null, null, "date DESC", 0);
            if (old != null) {
                old.close();
            }
        }

        @Override
        public void onDestroy() {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        @Override
        public int getCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.mms_widget_item);
            if (cursor == null || !cursor.moveToPosition(position)) {
                return row;
            }
            Conversation conversation = Conversation.fromCursor(context, cursor);
            String snippet = conversation.getSnippet();
            long date = conversation.getDate();
            row.setTextViewText(R.id.widget_item_from, conversation.getRecipients().joinWith(", "));
            row.setTextViewText(R.id.widget_item_snippet, TextUtils.isEmpty(snippet)
                    ? context.getString(R.string.no_subject_snippet) : snippet);
            row.setTextViewText(R.id.widget_item_date, date > 0 ? DateUtils.formatSameDayTime(date,
                    System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT) : "");
            row.setOnClickFillInIntent(R.id.widget_item,
                    ComposeMessageActivity.createIntent(context, conversation.getThreadId(), 0));
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
