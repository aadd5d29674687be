package com.sms.nice.smspopup.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.smspopup.provider.ContactsTable;

/**
 * Per-contact popup settings: the contacts picked here get their own row in ContactsTable
 * (display name, number, reminders on, interval in minutes, number of reminders), which the
 * incoming-SMS path reads for that sender.
 */
public class ConfigContactsActivity extends AppCompatActivity {

    static final int REQUEST_PICK_CONTACT = 1;

    /**
     * The column order is fixed. bindView and onItemClick read columns 1 to 4 by position. "_id"
     * must come first because CursorAdapter needs a column by that name, and it supplies the id
     * passed to the click listeners.
     */
    private static final String[] PROJECTION = { "_id", "contact_displayname", "enable_reminders",
            "reminder_interval", "number_of_reminders" };

    private CursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_contacts);
        ListView list = (ListView) findViewById(R.id.contacts_list);
        list.setEmptyView(findViewById(R.id.contacts_empty));
        // Flags 0 register no content observer, so the list never reloads by itself. Every write
        // below ends with refresh().
        adapter = new CursorAdapter(this, query(), 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
                ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getInt(2) == 1
                        ? getString(R.string.popup_contact_reminders_summary, cursor.getInt(3), cursor.getInt(4))
                        : getString(R.string.popup_contact_reminders_off));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) adapter.getItem(position);
                // The id here is the row's _id, which addContact sets to the contact id.
                showRemindersDialog(id, c.getString(1), c.getInt(2) == 1, c.getInt(3), c.getInt(4));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // A long press asks before deleting the contact's row. Cancel leaves the row as it
                // is.
                new AlertDialog.Builder(ConfigContactsActivity.this)
                        .setMessage(R.string.popup_contact_remove_confirm)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getContentResolver().delete(ContactsTable.ContactsUris.CONTENT_URI, "_id = ?",
                                        new String[] { String.valueOf(id) });
                                refresh();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            }
        });
        findViewById(R.id.add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), REQUEST_PICK_CONTACT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swapping in null closes the last cursor the adapter holds.
        adapter.changeCursor(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel the picker returns no data, so nothing is added.
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addContact(data.getData());
        }
    }

    private Cursor query() {
        return getContentResolver().query(ContactsTable.ContactsUris.CONTENT_URI, PROJECTION, null, null,
                "contact_displayname");
    }

    private void refresh() {
        // changeCursor closes the cursor it replaces.
        adapter.changeCursor(query());
    }

    /** Adds the picked phone entry's contact, keeping the settings it already has. */
    private void addContact(Uri phoneUri) {
        Cursor c = getContentResolver().query(phoneUri, new String[] { Phone.CONTACT_ID, Phone.LOOKUP_KEY,
                Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
        if (c == null) {
            return;
        }
        try {
            if (!c.moveToFirst()) {
                return;
            }
            String contactId = c.getString(0);
            // Rows are keyed by contact id. Picking a second number of the same contact finds the
            // existing row, so nothing is inserted and its reminder settings stay.
            Cursor existing = getContentResolver().query(ContactsTable.ContactsUris.CONTENT_URI,
                    new String[] { "_id" }, "_id = ?", new String[] { contactId }, null);
            boolean known = existing != null && existing.getCount() > 0;
            if (existing != null) {
                existing.close();
            }
            if (!known) {
                ContentValues values = new ContentValues();
                values.put("_id", contactId);
                values.put("contact_lookup", c.getString(1));
                // A contact without a display name is listed under the picked number.
                values.put("contact_displayname", c.getString(2) != null ? c.getString(2) : c.getString(3));
                values.put("address", c.getString(3));
                getContentResolver().insert(ContactsTable.ContactsUris.CONTENT_URI, values);
            }
        } finally {
            c.close();
        }
        // This runs whether or not a row was inserted, and after the picker cursor is closed.
        refresh();
    }

    private void showRemindersDialog(final long id, String name, boolean enabled, int interval, int count) {
        View view = LayoutInflater.from(this).inflate(R.layout.config_contact_reminders, null);
        final CheckBox enabledBox = (CheckBox) view.findViewById(R.id.reminders_enabled);
        final Spinner intervalSpinner = (Spinner) view.findViewById(R.id.reminder_interval);
        final Spinner countSpinner = (Spinner) view.findViewById(R.id.reminder_count);
        final String[] intervals = getResources().getStringArray(R.array.popup_reminder_interval_values);
        final String[] counts = getResources().getStringArray(R.array.popup_reminder_count_values);
        enabledBox.setChecked(enabled);
        // A stored value that is not among the resource values selects the first entry.
        intervalSpinner.setSelection(indexOf(intervals, interval));
        countSpinner.setSelection(indexOf(counts, count));
        new AlertDialog.Builder(this)
                .setTitle(name)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        values.put("enable_reminders", enabledBox.isChecked() ? 1 : 0);
                        // The spinner positions index the same resource arrays used to fill the
                        // selection above, so each entry must parse as an integer.
                        values.put("reminder_interval",
                                Integer.parseInt(intervals[intervalSpinner.getSelectedItemPosition()]));
                        values.put("number_of_reminders",
                                Integer.parseInt(counts[countSpinner.getSelectedItemPosition()]));
                        getContentResolver().update(ContactsTable.ContactsUris.CONTENT_URI, values, "_id = ?",
                                new String[] { String.valueOf(id) });
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * This returns the position of the first entry equal to the value, or 0 when none matches. A
     * non-numeric entry throws NumberFormatException.
     */
    private static int indexOf(String[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (Integer.parseInt(values[i]) == value) {
                return i;
            }
        }
        return 0;
    }
}
