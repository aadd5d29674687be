package com.sms.nice.sim;

/**
 * Motorola XT532: like the other dual-SIM XT models its second slot is the "phone2" service and
 * Motorola's SecondarySmsManager sends on it.
 */
public class Xt532SimDetector extends SecondarySlotSimDetector {
}
