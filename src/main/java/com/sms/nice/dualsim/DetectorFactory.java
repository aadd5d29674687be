/*
 * Chooses and keeps, in static fields, the SimInfo the app uses for dual-SIM work. initDualSim
 * first tries platform-level helpers picked from the hardware string, then builds a brand- or
 * model-specific detector and stores its probe result in model. The getters return platform when
 * set and model otherwise, except getModelDualSim. getDualSim initializes at most once, only when
 * the dual-SIM preference is on (or, with no context, when model already exists). getDualSimOrInit
 * runs initialization again on each call while model is still null.
 */
package com.sms.nice.dualsim;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.sms.nice.MmsApp;
import com.sms.nice.sim.BcmDualSimSender;
import com.sms.nice.sim.CompositeSimDetector;
import com.sms.nice.sim.DualSimSupport;
import com.sms.nice.sim.FallbackSimDetector;
import com.sms.nice.sim.GeminiDetector;
import com.sms.nice.sim.ChainedSimDetector;
import com.sms.nice.sim.HtcSimDetector;
import com.sms.nice.sim.HuaweiDetector;
import com.sms.nice.sim.ModelSimDetector;
import com.sms.nice.sim.ModelSimDetector2;
import com.sms.nice.sim.MSimDetector;
import com.sms.nice.sim.MtkDetector;
import com.sms.nice.sim.MultiSimSupport;
import com.sms.nice.sim.QualcommDualSimSender;
import com.sms.nice.sim.SimDetector;
import com.sms.nice.sim.SimDetectorChain;
import com.sms.nice.sim.SimDetectorFactory;
import com.sms.nice.sim.SimInfo;
import com.sms.nice.sim.SimProviderChain;
import com.sms.nice.sim.SimProviderFallback;
import com.sms.nice.sim.SimProviderSelector;
import com.sms.nice.sim.StockSimProvider;
import com.sms.nice.sim.SubscriptionSimSupport;
import com.sms.nice.sim.TelephonyManagerSimInfo;
import com.sms.nice.sim.XiaomiDualSimSender;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ProbeException;
import com.sms.nice.telephony.TelephonyHelper;

public class DetectorFactory {
    /**
     * Set after the first initDualSim pass whatever it found, so getDualSim does not retry even
     * when both results are null.
     */
    private static boolean initialized = false;
    /**
     * Result of probing the brand or model detector; null when no detector applied or the probe
     * rejected the device.
     */
    private static SimInfo model = null;
    /**
     * Helper found from the hardware string; preferred over model by every getter except
     * getModelDualSim.
     */
    private static SimInfo platform;

    public static SimInfo getDualSimOrInit(Context context, boolean enableDualSim) {
        // When disabled, nothing is initialized and the cached value is returned. When enabled,
        // initDualSim runs on each call while model is null, even after platform was found;
        // detectPlatform then returns early.
        if (enableDualSim) {
            if (TelephonyHelper.appContext == null) {
                TelephonyHelper.appContext = MmsApp.getContext();
            }
            if (model == null) {
                initDualSim(context);
            }
        }
        return platform != null ? platform : model;
    }

    public static SimInfo getDualSim(Context context) {
        // A context makes the stored preference decide; null proceeds only if model is already
        // set, in which case initDualSim keeps that model and only platform detection can change
        // anything.
        if ((context != null ? isDualSimEnabled(context) : isModelInitialized()) && !initialized) {
            if (TelephonyHelper.appContext == null) {
                TelephonyHelper.appContext = MmsApp.getContext();
            }
            initDualSim(context);
        }
        return platform != null ? platform : model;
    }

    private static DetectorFactory instance;

    /**
     * Lazily created; it exists for resolveSlot, the only instance method.
     */
    public static DetectorFactory getInstance() {
        if (instance == null) {
            instance = new DetectorFactory();
        }
        return instance;
    }

    /**
     * Runs detection once at start-up when the user has dual-SIM switched on.
     */
    public static void init(Context context) {
        getDualSim(context);
    }

    public static SimInfo getDetector(Context context) {
        return getDualSim(context);
    }

    public static SimInfo getDetector() {
        return getCachedDualSim();
    }

    public static boolean isDualSim(Context context) {
        return isDualSimEnabled(context);
    }

    /**
     * Switched on and a helper found, so getDetector(context) may be used.
     */
    public static boolean isDualSim() {
        return isDualSimEnabled(null) && getCachedDualSim() != null;
    }

    /**
     * The value this device stores for a slot (0, 1); throws when no helper was found.
     */
    public int resolveSlot(Context context, int slot) {
        // getDetector(context) may run first-time detection here when the preference is on and
        // nothing was initialized yet.
        return getDetector(context).toSimIndex(context, slot);
    }

    public static SimInfo getCachedDualSim() {
        return platform != null ? platform : model;
    }

    public static SimInfo getModelDualSim() {
        return model;
    }

    public static boolean isDualSimEnabled(Context context) {
        if (TelephonyHelper.appContext == null) {
            TelephonyHelper.appContext = MmsApp.getContext();
        }
        // Null context falls back to the app context, which is filled from MmsApp first; the
        // setting reads as off until the key is written.
        return PreferenceManager.getDefaultSharedPreferences(context == null ? TelephonyHelper.appContext : context).getBoolean("pref_enable_dual_sim", false);
    }

    public static boolean isModelInitialized() {
        return model != null;
    }

    private static SimDetector createDetector(String brand, String model) {
        // Brand literals are checked first in a fixed order, then model substrings; the first
        // match wins. Example: brand "bird" returns null so nothing is probed, and an unmatched
        // device whose model contains "m35c" gets MSimDetector, any other TelephonyManagerSimInfo.
        DebugLog.warn("getDetector:" + brand);
        if ("motorola".equals(brand)) {
            return new ModelSimDetector();
        }
        if ("samsung".equals(brand)) {
            return new SimProviderSelector();
        }
        if ("zte".equals(brand)) {
            return new SimDetectorFactory();
        }
        if ("yulong".equals(brand)) {
            return new SimProviderChain();
        }
        if ("coolpad".equals(brand)) {
            return new SimProviderChain();
        }
        if ("hisense".equals(brand)) {
            return new ChainedSimDetector();
        }
        if ("htc".equals(brand)) {
            return new HtcSimDetector();
        }
        if ("huawei".equals(brand)) {
            return new HuaweiDetector();
        }
        if ("k-touch".equals(brand) || model.indexOf("k-touch") > -1) {
            return new ModelSimDetector2();
        }
        if ("lenovo".equals(brand)) {
            return new SimDetectorChain();
        }
        if ("baidu".equals(brand) || "bl".equals(brand)) {
            return new CompositeSimDetector();
        }
        if ("haier".equals(brand)) {
            return new TelephonyManagerSimInfo();
        }
        if ("asus".equals(brand)) {
            return new StockSimProvider();
        }
        if ("xiaomi".equals(brand)) {
            return new SubscriptionSimSupport();
        }
        if ("bird".equals(brand)) {
            return null;
        }
        if ("umi".equals(brand)) {
            return new MultiSimSupport();
        }
        if (model.indexOf("la-") > -1) {
            return new SimProviderFallback();
        }
        if (model.indexOf("st21i") > -1 || model.indexOf("lg-p700") > -1) {
            return new FallbackSimDetector();
        }
        return model.indexOf("m35c") > -1 ? new MSimDetector() : new TelephonyManagerSimInfo();
    }

    private static void initDualSim(Context context) {
        // Lower-cased so the comparisons in createDetector match its lower-case literals.
        String brand = Build.BRAND.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        // Platform detection runs first but does not end the model path: a model detector is still
        // created and probed when platform was found.
        detectPlatform(brand);
        if (DetectorFactory.model == null) {
            try {
                SimDetector detector = createDetector(brand, model);
                // some brands have no model-specific detector
                if (detector != null) {
                    // probe may return null, leaving model null so a later getDualSimOrInit call
                    // runs initDualSim again.
                    DetectorFactory.model = detector.probe(context, false);
                }
            } catch (ProbeException e) {
                e.printStackTrace();
            }
        }
        // Set even when both results are null, so getDualSim does not retry.
        initialized = true;
        DebugLog.info("DualSim init: Platform api - " + platform);
        DebugLog.info("DualSim init: Model api - " + DetectorFactory.model);
    }

    private static void detectPlatform(String brand) {
        String hardWare = Build.HARDWARE.toLowerCase();
        // An existing platform helper is kept, so repeated initDualSim calls skip platform
        // probing.
        if (platform != null) {
            return;
        }
        if (platform == null && "xiaomi".equals(brand)) {
            platform = new XiaomiDualSimSender().getIfAvailable();
        }
        // Several hardware checks can match, but each init does nothing once platform is set, so
        // the first to produce a helper wins. The short substrings are broad: any hardware name
        // containing "mt" or "sc" also triggers those inits.
        if (hardWare.contains("qcom") || hardWare.contains("qualcomm") || hardWare.contains("msm") || hardWare.contains("qsc") || hardWare.contains("pm")) {
            initQualcomm();
        }
        if (hardWare.contains("mt")) {
            initMediaTek();
        }
        if (hardWare.contains("sc")) {
            initSpreadtrum();
        }
        if (hardWare.contains("ml") || hardWare.contains("bcm")) {
            initBroadcom();
        }
        // When no matched family produced a helper, every init is tried in fixed order, including
        // ones already tried above.
        if (platform == null) {
            initQualcomm();
            initMediaTek();
            initSpreadtrum();
            initBroadcom();
        }
    }

    private static void initQualcomm() {
        if (platform == null) {
            platform = new QualcommDualSimSender().getIfAvailable();
        }
    }

    private static void initMediaTek() {
        if (platform == null) {
            // Two detectors are tried in turn; the second only when the first is not ready.
            GeminiDetector geminiID = new GeminiDetector(MmsApp.getContext());
            if (geminiID.isGeminiReady()) {
                platform = geminiID;
            }
        }
        if (platform == null) {
            MtkDetector helper = new MtkDetector(MmsApp.getContext());
            if (helper.isSendSupported()) {
                platform = helper;
            }
        }
    }

    private static void initBroadcom() {
        if (platform == null) {
            platform = new BcmDualSimSender().getDualSimHelper();
        }
    }

    private static void initSpreadtrum() {
        if (platform == null) {
            platform = new DualSimSupport().getDualSimProvider();
        }
    }
}
