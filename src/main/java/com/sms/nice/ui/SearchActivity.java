package com.sms.nice.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.util.ActivityTracker;

/**
 * Search in messages; the query comes as extra "query" (MainActivity's search view, or
 * SearchManager.QUERY from a suggestion, the same key). Lists the SMS whose body or address holds
 * the query, newest first, each with the address of its thread; a tap opens that thread.
 */
public class SearchActivity extends AppCompatActivity {
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final String[] PROJECTION = {"_id", "thread_id", "address", "body"};

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        String query = getIntent().getStringExtra("query");
        // A missing query is treated as empty; surrounding spaces are trimmed.
        if (query == null) {
            query = "";
        }
        query = query.trim();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(query);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only a non-empty query is searched and saved as a recent suggestion. Otherwise the
        // cursor stays null and the list shows its empty view.
        if (!TextUtils.isEmpty(query)) {
            ((MmsApp) getApplication()).getRecentSuggestions().saveRecentQuery(query, null);
            // The backslash is escaped first so the escapes added for % and _ are not doubled. For
            // example, "50%" becomes "%50\%%", which matches a literal percent sign anywhere.
            String like = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            // The same pattern is bound twice, once for the body and once for the address. The
            // newest messages come first.
            cursor = getContentResolver().query(SMS_URI, PROJECTION,
                    "body LIKE ? ESCAPE '\\' OR address LIKE ? ESCAPE '\\'", new String[]{like, like}, "date DESC");
        }

        ListView list = (ListView) findViewById(R.id.search_list);
        TextView empty = (TextView) findViewById(R.id.search_empty);
        // The empty text names the query that found nothing.
        empty.setText(getString(R.string.search_no_results, query));
        list.setEmptyView(empty);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"address", "body"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                long threadId = c.getLong(c.getColumnIndexOrThrow("thread_id"));
                Intent intent = ComposeMessageActivity.createIntent(SearchActivity.this, threadId, 0);
                // The id is the message's _id, so the thread can show the matched message.
                intent.putExtra("select_id", id);
                startActivity(intent);
            }
        });
        // Paired with removeActivity in onDestroy.
        ActivityTracker.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeActivity(this);
        // The cursor is null when no search ran.
        if (cursor != null) {
            cursor.close();
        }
    }
}
