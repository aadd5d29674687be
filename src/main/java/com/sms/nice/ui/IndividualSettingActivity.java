package com.sms.nice.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.data.IndividualData;
import com.sms.nice.util.MessageUtils;

/**
 * Per-contact settings of a thread; the contact comes as extra "data" (an IndividualData): its
 * name and number, view or add the contact, and muting the thread (the mute list whose mark the
 * thread list shows).
 */
public class IndividualSettingActivity extends Activity {
    private IndividualData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.individual_setting_title);
        data = (IndividualData) getIntent().getSerializableExtra("data");
        if (data == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView contact = new TextView(this);
        contact.setTextSize(18);
        contact.setText(TextUtils.isEmpty(data.getName()) || data.getName().equals(data.getAddress())
                ? data.getAddress() : data.getName() + "\n" + data.getAddress());
        root.addView(contact);

        Button contactButton = new Button(this);
        contactButton.setTag("contact");
        contactButton.setText(data.existsInContacts() ? R.string.menu_view_contact : R.string.menu_add_to_contacts);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(data.existsInContacts()
                        ? new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Contacts.CONTENT_URI, data.getContactId()))
                        : ConversationListFragment.createContactIntent(data.getAddress()));
            }
        });
        root.addView(contactButton);

        final String key = data.getAddress() == null ? "" : data.getAddress().replaceAll("\\D+", "");
        CheckBox mute = new CheckBox(this);
        mute.setTag("mute");
        mute.setText(R.string.individual_mute);
        mute.setChecked(MessageUtils.containsSeparatedItem(MessageUtils.getMuteList(this), key));
        mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                String sep = MessageUtils.ADDRESS_SEPARATOR;
                String list = (sep + MessageUtils.getMuteList(IndividualSettingActivity.this))
                        .replace(sep + key + sep, sep).substring(sep.length());
                MessageUtils.setMuteList(IndividualSettingActivity.this,
                        checked ? list + key + MessageUtils.ADDRESS_SEPARATOR : list);
            }
        });
        root.addView(mute);
        setContentView(root);
    }
}
