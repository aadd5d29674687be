package com.sms.nice.blocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sms.nice.R;
import com.sms.nice.blocker.BlockerDatabase.BlacklistEntry;
import com.sms.nice.blocker.BlockerDatabase.KeywordEntry;
import com.sms.nice.blocker.BlockerDatabase.MessageEntry;

import java.util.ArrayList;

/**
 * The blocker: the messages kept apart by BlockerDatabase (delete one, clear all), the blocked
 * numbers and the blocked keywords (add, remove). Opened from the drawer of the home screen.
 */
public class BlockerActivity extends AppCompatActivity {
    /**
     * Which list items holds and which add row is shown.
     */
    private static final int TAB_MESSAGES = 0;
    private static final int TAB_BLACKLIST = 1;
    private static final int TAB_KEYWORDS = 2;

    private int tab = TAB_MESSAGES;
    private View addLayout;
    private EditText input;
    private TextView emptyView;
    private ListView listView;
    /**
     * This list is the adapter's backing list. refresh changes it in place, so replacing the
     * object would leave the adapter showing the old list.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    private RowAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlockerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.blocker_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addLayout = findViewById(R.id.blocker_add_layout);
        input = (EditText) findViewById(R.id.blocker_input);
        emptyView = (TextView) findViewById(R.id.blocker_empty);
        listView = (ListView) findViewById(R.id.blocker_list);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on any row of any tab asks to remove or delete it. position indexes items
                // directly because the list has no header rows.
                confirmRemove(items.get(position));
            }
        });
        findViewById(R.id.blocker_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEntry();
            }
        });

        RadioGroup tabs = (RadioGroup) findViewById(R.id.blocker_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.blocker_tab_blacklist) {
                    showTab(TAB_BLACKLIST);
                } else if (checkedId == R.id.blocker_tab_keywords) {
                    showTab(TAB_KEYWORDS);
                } else {
                    showTab(TAB_MESSAGES);
                }
            }
        });
        // check() fires the listener above, so the first list is loaded through showTab here.
        // onResume then loads it again.
        tabs.check(R.id.blocker_tab_messages);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Messages may have been blocked while the screen was away.
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blocker_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clear is offered only on the messages tab and only when a message is listed. refresh
        // invalidates the menu so this runs again after each load.
        menu.findItem(R.id.blocker_clear_messages).setVisible(tab == TAB_MESSAGES && !items.isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.blocker_clear_messages) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.blocker_clear_confirm)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BlockerDatabase.clearMessages();
                            refresh();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTab(int newTab) {
        tab = newTab;
        // The messages tab has no add row. Messages reach it only by being blocked.
        addLayout.setVisibility(tab == TAB_MESSAGES ? View.GONE : View.VISIBLE);
        // Cleared on every switch so text typed for one tab does not carry over to another.
        input.setText("");
        if (tab == TAB_BLACKLIST) {
            input.setHint(R.string.blocker_number_hint);
            input.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            input.setHint(R.string.blocker_keyword_hint);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        refresh();
    }

    private void refresh() {
        items.clear();
        int empty;
        if (tab == TAB_BLACKLIST) {
            items.addAll(BlockerDatabase.getBlacklist());
            empty = R.string.blocker_empty_blacklist;
        } else if (tab == TAB_KEYWORDS) {
            items.addAll(BlockerDatabase.getKeywords());
            empty = R.string.blocker_empty_keywords;
        } else {
            items.addAll(BlockerDatabase.getMessages());
            empty = R.string.blocker_empty_messages;
        }
        emptyView.setText(empty);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    /**
     * Adds the typed number or keyword. BlockerDatabase keeps only a number's digits and matches a
     * keyword as a substring, so a number without digits or an empty keyword would block every
     * message: those are not added, nor is one already listed.
     */
    private void addEntry() {
        String text = input.getText().toString().trim();
        if (tab == TAB_BLACKLIST) {
            // Only the digits count, e.g. "+1 (555) 010-2000" gives "15550102000".
            String digits = text.replaceAll("\\D+", "");
            if (digits.length() == 0) {
                Toast.makeText(this, R.string.blocker_enter_number, Toast.LENGTH_SHORT).show();
                return;
            }
            for (BlacklistEntry entry : BlockerDatabase.getBlacklist()) {
                // The duplicate check compares digits with the stored phone.
                if (digits.equals(entry.phone)) {
                    Toast.makeText(this, R.string.blocker_already_listed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            BlacklistEntry entry = new BlacklistEntry();
            // The typed text is passed as both phone and name. getView shows the name only when
            // its digits differ from the stored phone.
            entry.phone = text;
            entry.name = text;
            BlockerDatabase.addBlacklistEntry(entry);
        } else if (tab == TAB_KEYWORDS) {
            if (text.length() == 0) {
                Toast.makeText(this, R.string.blocker_enter_keyword, Toast.LENGTH_SHORT).show();
                return;
            }
            for (KeywordEntry entry : BlockerDatabase.getKeywords()) {
                // Keywords must match exactly, including case, to count as duplicates.
                if (text.equals(entry.keyword)) {
                    Toast.makeText(this, R.string.blocker_already_listed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            KeywordEntry entry = new KeywordEntry();
            entry.keyword = text;
            BlockerDatabase.addKeyword(entry);
        }
        // Reached only after an add. The early returns above keep the typed text for correcting.
        input.setText("");
        refresh();
    }

    /**
     * Rows hold one of three entry types. Anything that is neither a message nor a number is cast
     * to KeywordEntry.
     */
    private void confirmRemove(final Object item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int button = R.string.remove;
        if (item instanceof MessageEntry) {
            MessageEntry message = (MessageEntry) item;
            builder.setTitle(message.address);
            builder.setMessage(message.body + "\n\n" + getString(R.string.blocker_delete_message));
            button = R.string.delete;
        } else if (item instanceof BlacklistEntry) {
            builder.setMessage(getString(R.string.blocker_remove_number, ((BlacklistEntry) item).phone));
        } else {
            builder.setMessage(getString(R.string.blocker_remove_keyword, ((KeywordEntry) item).keyword));
        }
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (item instanceof MessageEntry) {
                    // Messages are removed by id, numbers by their stored phone, and keywords by
                    // their text.
                    BlockerDatabase.deleteMessage(((MessageEntry) item).id);
                } else if (item instanceof BlacklistEntry) {
                    BlockerDatabase.removeBlacklistEntry(((BlacklistEntry) item).phone);
                } else {
                    BlockerDatabase.removeKeyword(((KeywordEntry) item).keyword);
                }
                refresh();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private class RowAdapter extends ArrayAdapter<Object> {
        RowAdapter() {
            // ArrayAdapter first fills text1 with toString(); getView then overwrites both lines.
            super(BlockerActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView line1 = (TextView) view.findViewById(android.R.id.text1);
            TextView line2 = (TextView) view.findViewById(android.R.id.text2);
            Object item = getItem(position);
            if (item instanceof MessageEntry) {
                MessageEntry message = (MessageEntry) item;
                // message.date is taken as milliseconds since the epoch, which is what DateUtils
                // expects.
                line1.setText(message.address + "  " + DateUtils.formatDateTime(getContext(), message.date,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                line2.setText(message.body);
            } else if (item instanceof BlacklistEntry) {
                BlacklistEntry entry = (BlacklistEntry) item;
                // A name counts only if its digits differ from the phone. For example, name "+1
                // 555" with phone "1555" has equal digits, so the phone alone is shown.
                boolean named = !TextUtils.isEmpty(entry.name) && !entry.name.replaceAll("\\D+", "").equals(entry.phone);
                line1.setText(named ? entry.name : entry.phone);
                // Set to "" instead of left alone, so a recycled row does not keep an old second
                // line.
                line2.setText(named ? entry.phone : "");
            } else {
                line1.setText(((KeywordEntry) item).keyword);
                line2.setText("");
            }
            return view;
        }
    }
}
