/*
 * Checked exception with no message or cause; callers tell it apart by its type alone.
 */
package com.sms.nice.telephony;

public class ProbeException extends Exception {

    public ProbeException() {
        super();
    }

}
