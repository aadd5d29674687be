/*
 * Stand-in for the "phone_msim" binder service of a Qualcomm multi-SIM device, which answers to
 * com.android.internal.telephony.msim.ITelephonyMSim. The app only looks the service up and wraps
 * it (ITelephonyMSim.Stub.asInterface, getInterfaceDescriptor); it calls none of its methods, so
 * this binder carries the descriptor and nothing else.
 */
package com.sms.nice.device;

import android.os.Binder;

public class MSimPhoneService extends Binder {
    public MSimPhoneService() {
        // A null owner makes queryLocalInterface give null, so ITelephonyMSim.Stub.asInterface
        // returns its proxy around this binder.
        attachInterface(null, "com.android.internal.telephony.msim.ITelephonyMSim");
    }
}
