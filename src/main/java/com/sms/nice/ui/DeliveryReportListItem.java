package com.sms.nice.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.data.Recipient;

/**
 * A row of the delivery report: the recipient (name when known), the state and when it was
 * delivered.
 */
public class DeliveryReportListItem extends LinearLayout {
    private TextView recipientView;
    private TextView statusView;
    private TextView dateView;

    public DeliveryReportListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views exist only after inflation; bind must not run before this.
        recipientView = (TextView) findViewById(R.id.recipient);
        statusView = (TextView) findViewById(R.id.status);
        dateView = (TextView) findViewById(R.id.delivery_date);
    }

    public void bind(String recipient, String status, String deliveryDate) {
        Recipient contact = Recipient.get(recipient, false);
        String name = contact == null ? null : contact.getName();
        // Shows the name followed by the number, e.g. "Ann +15550100". With no name, or a name
        // equal to the number, only the number appears.
        recipientView.setText(TextUtils.isEmpty(name) || name.equals(recipient) ? recipient : name + " " + recipient);
        statusView.setText(status);
        dateView.setText(deliveryDate);
        // No date means the date line takes no space at all.
        dateView.setVisibility(TextUtils.isEmpty(deliveryDate) ? View.GONE : View.VISIBLE);
    }
}
