package com.sms.nice.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sms.nice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the messages stored on the SIM card (SmsManager.getMessagesFromIcc) and deletes them from
 * the card (SmsManager.deleteMessageFromIcc): tap a message to delete it, or delete all from the
 * menu.
 */
public class ManageSimMessages extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final int MENU_DELETE_ALL = 1;

    /**
     * Parallel to the adapter: the item at each position is the message at the same index. refresh
     * fills both in the same order.
     */
    private final List<SmsMessage> messages = new ArrayList<SmsMessage>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_title_manage_sim_messages);

        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.sim_messages_empty);
        emptyView.setPadding(32, 32, 32, 32);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        setContentView(root);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                // ArrayAdapter put the body in text1. Both lines are rewritten here: the sender on
                // top, the body below.
                View view = super.getView(position, convertView, parent);
                SmsMessage message = messages.get(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(message.getDisplayOriginatingAddress());
                ((TextView) view.findViewById(android.R.id.text2)).setText(message.getDisplayMessageBody());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
    }

    private void refresh() {
        // Cleared first so a failed read leaves an empty list rather than stale entries.
        messages.clear();
        try {
            List<SmsMessage> onIcc = SmsManager.getDefault().getMessagesFromIcc();
            if (onIcc != null) {
                for (SmsMessage message : onIcc) {
                    // Null entries are skipped before anything is added. This keeps messages and
                    // the adapter the same length.
                    if (message != null) {
                        messages.add(message);
                    }
                }
            }
        } catch (RuntimeException e) {
            // No SIM card or no access to it: the list stays empty.
        }
        adapter.clear();
        for (SmsMessage message : messages) {
            adapter.add(message.getDisplayMessageBody());
        }
        // The menu is rebuilt so "delete all" appears only while there are messages.
        invalidateOptionsMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The message is taken at tap time. Deletion uses its index on the card, not its list
        // position.
        final SmsMessage message = messages.get(position);
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_delete_sim_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmsManager.getDefault().deleteMessageFromIcc(message.getIndexOnIcc());
                        // Card indexes and contents change after a delete, so the list is read
                        // from the card again.
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on every preparation, so an item added earlier never stays once the list is
        // empty.
        menu.clear();
        if (!messages.isEmpty()) {
            menu.add(0, MENU_DELETE_ALL, 0, R.string.delete_all_sim_messages);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DELETE_ALL) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_delete_all_sim_messages)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SmsManager smsManager = SmsManager.getDefault();
                            for (SmsMessage message : messages) {
                                smsManager.deleteMessageFromIcc(message.getIndexOnIcc());
                            }
                            // Runs after the loop because refresh clears the list the loop
                            // iterates over.
                            refresh();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
