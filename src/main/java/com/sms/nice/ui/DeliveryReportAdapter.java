/*
 * Supplies list rows for DeliveryReport items by inflating delivery_report_list_item as a
 * DeliveryReportListItem and passing it the report's recipient, status and delivery date through
 * bind.
 */
package com.sms.nice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sms.nice.R;

import java.util.List;

public class DeliveryReportAdapter extends ArrayAdapter<DeliveryReport> {

    public DeliveryReportAdapter(Context context, List<DeliveryReport> deliveryReports) {
        super(context, R.layout.delivery_report_list_item, R.id.recipient, deliveryReports);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryReport deliveryReport = getItem(position);

        DeliveryReportListItem listItem = null;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // The cast relies on the layout's root view being a DeliveryReportListItem.
            listItem = (DeliveryReportListItem)
                    layoutInflater.inflate(R.layout.delivery_report_list_item, parent, false);
        } else {
            if (convertView instanceof DeliveryReportListItem) {
                listItem = (DeliveryReportListItem) convertView;
            } else {
                // A recycled view of any other type is returned as it is, without binding this
                // position's report.
                return convertView;
            }
        }
        listItem.bind(deliveryReport.recipient, deliveryReport.status, deliveryReport.deliveryDate);
        return listItem;
    }

}
