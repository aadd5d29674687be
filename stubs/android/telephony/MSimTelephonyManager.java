/*
 * Stand-in for android.telephony.MSimTelephonyManager, the per-slot TelephonyManager of a
 * Qualcomm multi-SIM ROM (not in the Android SDK). It plays a device with a ready SIM in each of
 * its two slots. Only the members the app calls by reflection.
 */
package android.telephony;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager DEFAULT = new MSimTelephonyManager();

    public static MSimTelephonyManager getDefault() {
        return DEFAULT;
    }

    public boolean hasIccCard(int slot) {
        return slot == 0 || slot == 1;
    }

    public int getSimState(int slot) {
        return hasIccCard(slot) ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT;
    }

    public String getSubscriberId(int slot) {
        return hasIccCard(slot) ? "46000123456789" + slot : null;
    }

    public String getSimOperator(int slot) {
        return hasIccCard(slot) ? "4600" + slot : null;
    }
}
