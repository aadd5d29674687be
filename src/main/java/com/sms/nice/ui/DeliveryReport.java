package com.sms.nice.ui;

/**
 * The delivery state of a sent message at one recipient, as its report screen lists it.
 */
public class DeliveryReport {
    /**
     * Fixed at construction; an empty deliveryDate makes the row hide its date.
     */
    public final String recipient;
    public final String status;
    public final String deliveryDate;

    public DeliveryReport(String recipient, String status, String deliveryDate) {
        this.recipient = recipient;
        this.status = status;
        this.deliveryDate = deliveryDate;
    }
}
