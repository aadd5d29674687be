/*
 * Detects device model and carrier facts and maps the carrier to a fixed MMS gateway setting.
 * Model checks read Build once, at class load, into static fields. Carrier name and country come
 * from the application's TelephonyManager and are cached in static fields after the first non-null
 * read. isSprint and getMmsApnConfig both go through these cached getters, so they reflect the
 * first values read for the life of the process.
 */
package com.sms.nice.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sms.nice.MmsApp;

public class DeviceCarrierInfo {
    public static final String [] romMarkers = new String [] {
        "MIUI", // Xiaomi
    };

    private static boolean isDroidModel() {
        // contentEquals needs an exact, case-sensitive match of the whole model string, so each
        // spelling is listed separately.
        return Build.MODEL.contentEquals("Droid") ||
               Build.MODEL.contentEquals("DROID2") ||
               Build.MODEL.contentEquals("DROIDX") ||
               Build.MODEL.contentEquals("DROID PRO") ||
               Build.MODEL.contentEquals("DROID X2");
    }

    public static final boolean isDroid = isDroidModel();

    public static boolean isDroidFlag() {
		return droidFlag;
	}
	/**
	 * Must stay below isDroid: static initializers run in textual order, and placed earlier this
	 * would copy isDroid's default false instead of the computed value.
	 */
	private static boolean droidFlag = isDroid;

	private static String cachedOperatorName = null;
    private static String cachedCountryIso = null;
    private static int cachedSdkVersion = -1;

    /**
     * Only a non-null name is cached, and an empty string counts as non-null. A null from the
     * manager or an exception leaves the cache null, so the next call queries again while this one
     * returns "".
     */
    public static String getOperatorName() {
        if (cachedOperatorName != null) {
            return cachedOperatorName;
        }

        String operatorName = "";
        try {
            TelephonyManager manager = (TelephonyManager) MmsApp.getApplication().getSystemService(
                    Context.TELEPHONY_SERVICE);
            cachedOperatorName = manager.getNetworkOperatorName();
            operatorName = cachedOperatorName == null ? "" : cachedOperatorName;
        } catch (Exception e) {
            // Safest course of action is to do nothing.
        }
        return operatorName;
    }

    /**
     * Same caching rules as getOperatorName, applied to the network country code.
     */
    public static String getCountryIso() {
        if (cachedCountryIso != null) {
            return cachedCountryIso;
        }

        String countryIso = "";
        try {
            TelephonyManager manager = (TelephonyManager) MmsApp.getApplication().getSystemService(
                    Context.TELEPHONY_SERVICE);
            cachedCountryIso = manager.getNetworkCountryIso();
            countryIso = cachedCountryIso == null ? "" : cachedCountryIso;
        } catch (Exception e) {
            // Safest course of action is to do nothing.
        }
        return countryIso;
    }

    public static boolean isSprint() {
        // contentEquals is case-sensitive, so a country code of "US" fails even when the name
        // matches. The name test accepts either a capital or a lowercase first letter.
        return (getCountryIso().contentEquals("us") &&
                (getOperatorName().contains("Sprint") ||
                 getOperatorName().contains("sprint")));
    }

    public static MmsApnConfig getMmsApnConfig() {

        // The cached name is tested against fixed substrings in the order written, and the first
        // match wins. Null is returned when nothing matches, including for an empty name.
        String name = getOperatorName();

        // Sprint uses no proxy.
        if (name.contains("Sprint") || name.contains("sprint")) {
            return new MmsApnConfig(name, "http://mms.sprintpcs.com", null, -1);
        }

        if (name.contains("Verizon Wireless")) {
            return new MmsApnConfig(name, "http://mms.vtext.com/servlets/mms", null, -1);
        }

        if (name.contains("Virgin Mobile")) {
            return new MmsApnConfig(name, "http://mmsc.vmobl.com:8088/mms?", "205.239.233.136", 81);
        }

        // contains is case-sensitive, so each accepted capitalisation is listed; an all-caps name
        // matches none of them.
        if (name.contains("cricKet") ||  name.contains("CricKet") ||
            name.contains("Cricket")) {
            return new MmsApnConfig(name, "http://mms.mycricket.com/servlets/mms",
                                          "wap.mycricket.com", 8080);
        }        

        if (name.contains("MetroPCS")) {
            return new MmsApnConfig(name, "http://mms.metropcs.net:3128/mmsc",
                                          "proxy.metropcs.net", 3128);
        }
        return null;
    }

    /**
     * Plain mutable holder. A null proxyHost with proxyPort -1, as getMmsApnConfig builds it,
     * means the MMSC is reached without a proxy.
     */
    public static class MmsApnConfig {
        public String carrierName;
        public String mmscUrl;
        public String proxyHost;
        public int proxyPort;

        public MmsApnConfig(String carrierName, String mmscUrl, String proxyHost, int proxyPort) {
            this.carrierName = carrierName;
            this.mmscUrl = mmscUrl;
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
        }
    }

    // True on API 14 for any device, and on later releases only for HTC devices.
    public static boolean isHtcDevice() {
        return Build.VERSION.SDK_INT == 14 ||
               (Build.VERSION.SDK_INT > 14 &&
                (Build.MODEL.toUpperCase().contains("HTC") ||
                 Build.FINGERPRINT.toUpperCase().contains("HTC")));
    }
    public static final boolean isHtc = isHtcDevice();
}
