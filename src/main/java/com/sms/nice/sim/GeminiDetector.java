/*
 * Adapts dual-SIM SMS, call-log and SIM queries to devices whose telephony manager has per-slot
 * "Gemini" methods, and calls those methods through reflection. The phone-service object is looked
 * up once and cached for every slot. Most queries try the Gemini method first, then a plain
 * per-slot method, then the detector from DetectorFactory.getModelDualSim, then the
 * BaseSimDetector default. initConfig sets the SIM-id column names and fills the per-slot network
 * values with updateSimIds followed by applyVendorQuirks. The no-argument constructor registers an
 * observer that repeats those two steps on each change, while the Context constructor only
 * prepares sending.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.MmsApp;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class GeminiDetector extends BaseSimDetector {
    private Context context;
    /**
     * Phone-service object cached by getPhoneService and reused for every slot, since the slot is
     * passed as an argument to each per-slot method. It stays null, and is looked up again on the
     * next call, only when every lookup failed.
     */
    private Object telephonyManager = null;
    private ContentObserver smsObserver = null;
    private Class<?> smsMessageClass;
    /**
     * These reflection handles are filled only by the no-argument constructor; an instance built
     * with a Context leaves them null.
     */
    private Class<?>[] getMessageSimIdParamTypes;
    private Method getMessageSimIdMethod;
    private Class<?> intentsClass;
    private Class<?>[] intentsParamTypes;
    private Method getMessagesFromIntentMethod;
    private Class<?> geminiManagerClass;
    private Class<?>[] sendParamTypes;
    private Method sendMultipartMethod;
    /**
     * Set only by the Context constructor; while false, a failed send returns -1 without asking
     * the DetectorFactory model detector.
     */
    private boolean fallbackEnabled;
    /**
     * True once initGemini has found sendMultipartTextMessageGemini with the six-parameter
     * signature; sendMultipartMessage does not consult it.
     */
    private boolean geminiReady;

    @Override
    public Object getIccSmsService(int slot) {
        return getIsmsService(slot);
    }

    /**
     * The steps run in order inside one try, so the first failure skips the rest. For example, if
     * SmsMessage has no getMessageSimId, the intents method is not resolved and the observer is
     * never registered.
     */
    public GeminiDetector() {
        try {
            smsObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // Quirks run after the id refresh so that their fixed values override the
                    // looked-up ones, the same order as initConfig.
                    updateSimIds();
                    applyVendorQuirks();
                }
            };
            initGemini();
            smsMessageClass = Class.forName("android.telephony.SmsMessage");
            getMessageSimIdParamTypes = new Class[0];
            getMessageSimIdMethod = smsMessageClass.getMethod("getMessageSimId", getMessageSimIdParamTypes);
            intentsClass = Class.forName("android.provider.Telephony$Sms$Intents");
            intentsParamTypes = new Class[]{android.content.Intent.class};
            getMessagesFromIntentMethod = intentsClass.getMethod("getMessagesFromIntent", intentsParamTypes);
            TelephonyHelper.registerSimObserver(smsObserver);
        } catch (Throwable e) {
            Object[] logArgs = {tag, "MTKDualSim", e};
        }
    }

    /**
     * The context argument is not stored. This form only prepares sending and enables the send
     * fallback, so getSimSlotOfMessage always yields -1 and no SIM-change observer is registered.
     */
    public GeminiDetector(Context context) {
        fallbackEnabled = true;
        initGemini();
    }

    private void initGemini() {
        try {
            geminiManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
            // The parameter order is destination, service centre, parts, slot, sent intents,
            // delivery intents, and it must match the argument array built in
            // sendMultipartMessage.
            sendParamTypes = new Class[]{String.class, String.class, ArrayList.class, int.class, ArrayList.class, ArrayList.class};
            sendMultipartMethod = geminiManagerClass.getMethod("sendMultipartTextMessageGemini", sendParamTypes);
            geminiReady = true;
        } catch (Exception e) {
            geminiReady = false;
        }
    }

    /**
     * Reads the slot's ICCID with getSimSerialNumberGemini(slot); returns null when the phone
     * service is missing or the call throws.
     */
    private String getSimIccId(int slot) {
        String iccid = null;
        try {
            Object telephonyManager = getPhoneService(slot);
            iccid = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimSerialNumberGemini", new Object[]{slot});
        } catch (Throwable e) {
            Object[] logArgs = {tag, "getSimIccId:simPos", slot, e};
        }
        return iccid;
    }

    /**
     * Maps the ICCID to a subscription id. When there is no ICCID, or
     * TelephonyHelper.getSubIdByIccId gives a negative value, it falls back to
     * TelephonyHelper.getDefaultSubId(slot), which may itself be negative.
     */
    private int getSimId(int slot) {
        int id = -1;
        String iccid = getSimIccId(slot);
        Object[] logArgs;
        logArgs = new Object[]{tag, "getSimId:iccidString", slot, iccid};
        if (iccid != null) {
            id = TelephonyHelper.getSubIdByIccId(iccid);
        }
        logArgs = new Object[]{tag, "getSimId:try1", slot, id};
        if (id < 0) {
            id = TelephonyHelper.getDefaultSubId(slot);
        }
        logArgs = new Object[]{tag, "getSimId:try2", slot, id};
        return id;
    }

    /**
     * A negative id falls back to the slot number as text. Example: getSimId(0) = 3 and
     * getSimId(1) = -1 give the msg, mms and call values "3" for the first SIM and "1" for the
     * second.
     */
    private void updateSimIds() {
        int id0 = getSimId(0);
        int id1 = getSimId(1);
        msgNetwork1 = id0 < 0 ? "0" : String.valueOf(id0);
        mmsNetwork1 = id0 < 0 ? "0" : String.valueOf(id0);
        callNetwork1 = id0 < 0 ? "0" : String.valueOf(id0);
        msgNetwork2 = id1 < 0 ? "1" : String.valueOf(id1);
        mmsNetwork2 = id1 < 0 ? "1" : String.valueOf(id1);
        callNetwork2 = id1 < 0 ? "1" : String.valueOf(id1);
    }

    /**
     * Overrides for specific manufacturer and model substrings, compared in lower case. The checks
     * are independent ifs, so a later match can overwrite values set by an earlier one. A call-log
     * column switch happens only when ProviderUtils.hasColumn returns 0 for that column. A null
     * model or manufacturer skips every override.
     */
    private void applyVendorQuirks() {
        String model = TelephonyHelper.getModel();
        String manufacturer = TelephonyHelper.getManufacturer();
        if (model != null && manufacturer != null) {
            String modelLower = model.toLowerCase();
            String manufacturerLower = manufacturer.toLowerCase();
            if (manufacturerLower.indexOf("huawei") > -1) {
                if (ProviderUtils.hasColumn(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, "subscription") == 0) {
                    this.callLogExtraField = "subscription";
                    this.callNetwork1 = "0";
                    this.callNetwork2 = "1";
                }

                if (modelLower.indexOf("g750-t01") > -1) {
                    this.msgNetwork1 = "0";
                    this.mmsNetwork1 = "0";
                    this.callNetwork1 = "0";
                    this.msgNetwork2 = "1";
                    this.mmsNetwork2 = "1";
                    this.callNetwork2 = "1";
                }
            }

            if (manufacturerLower.indexOf("hisense") > -1) {
                if (ProviderUtils.hasColumn(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, "subtype") == 0) {
                    this.callLogExtraField = "subtype";
                    this.msgExtraField = "sub_id";
                    this.mmsExtraField = "sub_id";
                    this.msgNetwork1 = "0";
                    this.mmsNetwork1 = "0";
                    this.callNetwork1 = "0";
                    this.msgNetwork2 = "1";
                    this.mmsNetwork2 = "1";
                    this.callNetwork2 = "1";
                }
            }

            // Pins only the message and MMS values; the call values from the earlier steps stay.
            if (manufacturerLower.contains("lenovo") && modelLower.contains("a360")) {
                this.msgNetwork1 = "7";
                this.mmsNetwork1 = "7";
                this.msgNetwork2 = "8";
                this.mmsNetwork2 = "8";
            }

            if (manufacturerLower.contains("coolpad") && modelLower.contains("8297")) {
                this.callNetwork1 = "0";
                this.callNetwork2 = "1";
            }
        }

    }

    /**
     * Keeps the base probe's result only if the phone service answers getCallStateGemini(0). A
     * missing method rejects the device by returning null, while any other failure still keeps the
     * result.
     */
    @Override
    public SimInfo probe(Context context, boolean allowTelephony) {
        this.context = context;
        SimInfo sim = super.probe(context, allowTelephony);
        if (sim != null) {
            Object telephonyManager = getPhoneService(0);

            try {
                ReflectionUtils.invokeWithArgs(telephonyManager, "getCallStateGemini", new Object[]{0});
            } catch (NoSuchMethodException e) {
                // No Gemini API: not a Gemini dual-SIM device
                Object[] errArgs = {tag, "detect:simSlotPos", 0, e};
                sim = null;
            } catch (Throwable e) {
                Object[] errArgs = {tag, "detect:simSlotPos", 0, e};
            }
        }

        return sim;
    }

    /**
     * Tries getSubscriberIdGemini(slot) and then getSubscriberId(slot) on the same object; returns
     * null when both throw.
     */
    @Override
    public String getSubscriberId(int slot, Context context) {
        Object telephonyManager = this.getPhoneService(slot);

        String subId = null;

        try {
            subId = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberIdGemini", new Object[]{slot});
        } catch (Exception e) {
            e.printStackTrace();

            try {
                subId = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", new Object[]{slot});
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return subId;
    }

    /**
     * Ignores slot. It wraps the "phone" service binder as ITelephony and asks the phone service
     * for getITelephony only if that yields null; an exception yields null.
     */
    @Override
    protected Object getSimManager(int slot) {
        Object phone = null;

        try {
            IBinder serviceBinder = ServiceManagerProxy.getService("phone");
            phone = ITelephony.Stub.asInterface(serviceBinder);
            if (phone == null) {
                phone = ReflectionUtils.invokeNoArgs(this.getPhoneService(slot), "getITelephony");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phone;
    }

    /**
     * The first successful lookup is reused for all slots. The system "phone" service is kept if
     * it answers getCallStateGemini(0); otherwise TelephonyManager.getDefault is called through
     * reflection, and if that also fails the cache is reset to null.
     */
    @Override
    protected Object getPhoneService(int slot) {
        if (telephonyManager != null) {
            return telephonyManager;
        } else {
            telephonyManager = MmsApp.getInstance().getSystemService("phone");

            try {
                ReflectionUtils.invokeWithArgs(telephonyManager, "getCallStateGemini", new Object[]{0});
                if (telephonyManager == null) {
                    Object[] logArgs = {tag, "mMSimTelephonyManager == null"};
                }
            } catch (Throwable e) {
                try {
                    telephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.TelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
                    Object[] logArgs = new Object[]{tag, "getMSimTelephonyManager e=", e};
                } catch (Throwable e2) {
                    Object[] errArgs = {tag, "getMSimTelephonyManager:simPos", slot, e2};
                    telephonyManager = null;
                }
            }

            return telephonyManager;
        }
    }

    /**
     * Only exceptions drive this chain: getSimOperator(slot), then getNetworkOperatorGemini(slot)
     * on TelephonyManager.getDefault, then a non-empty name from the DetectorFactory model
     * detector, then the base class. An empty or null string from the first two steps is returned
     * as it is.
     */
    @Override
    public String getSimOperatorName(int slot) {
        Object telephonyManager = getPhoneService(slot);

        String operator;
        try {
            operator = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimOperator", new Object[]{slot});
        } catch (Exception e) {
            try {
                Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
                Method getDefault = telephonyClass.getMethod("getDefault");
                Object manager = getDefault.invoke(null);
                Method getNetworkOperatorGemini = TelephonyManager.class.getMethod("getNetworkOperatorGemini", int.class);
                operator = (String) getNetworkOperatorGemini.invoke(manager, slot);
            } catch (Exception e2) {
                operator = null;
                if (TextUtils.isEmpty(operator)) {
                    SimInfo mtkSimInfo = DetectorFactory.getModelDualSim();
                    if (mtkSimInfo != null) {
                        operator = mtkSimInfo.getSimOperatorName(slot);
                        if (!TextUtils.isEmpty(operator)) {
                            return operator;
                        }
                    }
                }
                operator = super.getSimOperatorName(slot);
            }
        }

        return operator;
    }

    /**
     * The service name is "isms2" for any slot above 0 and "isms" otherwise, so slot -1 also gets
     * "isms". Returns null if the lookup or the interface conversion throws.
     */
    public ISms getIsmsService(int slot) {
        String slotName;
        if (slot > 0) {
            slotName = "isms2";
        } else {
            slotName = "isms";
        }

        ISms service = null;

        try {
            Class<?> smService = Class.forName("android.os.ServiceManager");
            Method m = smService.getMethod("getService", String.class);
            IBinder binder = (IBinder) m.invoke(null, slotName);
            service = ISms.Stub.asInterface(ServiceManagerProxy.getService(slotName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return service;
    }

    /**
     * The column names are set before updateSimIds and applyVendorQuirks so that the quirks can
     * replace them, for example with "subscription" for the call log.
     */
    @Override
    protected void initConfig() {
        callLogExtraField = "simid";
        msgExtraField = "sim_id";
        mmsExtraField = "sim_id";
        updateSimIds();
        applyVendorQuirks();
        Object[] logArgs = new Object[]{tag, "init ok"};
    }

    /**
     * Returns true only when getSimStateGemini gives 5, which is TelephonyManager.SIM_STATE_READY.
     * Any other state returns false with no fallback. Only an exception moves on to
     * getSimState(slot); if that throws too, the model detector decides, or the result is false
     * when there is none.
     */
    @Override
    public boolean isSimSlotUsable(int slot) {
        Object telephonyManager = getPhoneService(slot);

        try {
            int state = (Integer) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimStateGemini", new Object[]{slot});
            if (5 == state) {
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            int simState = 0;
            try {
                simState = (Integer) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimState", new Object[]{slot});
            } catch (Exception e) {
                SimInfo mtkSimInfo = DetectorFactory.getModelDualSim();
                if (mtkSimInfo != null) {
                    return mtkSimInfo.isSimSlotUsable(slot);
                }
            }

            if (simState == TelephonyManager.SIM_STATE_READY) {
                return true;
            }
        }

        return false;
    }

    /**
     * Calls the static Gemini send method. Returns 0 once that call returns; otherwise returns the
     * model detector's result when fallback is enabled, else -1. An unresolved sendMultipartMethod
     * also ends in the catch.
     */
    @Override
    public int sendMultipartMessage(int slot, String destination, String scAddress, ArrayList<?> parts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        try {
            Object[] args = new Object[]{destination, scAddress, parts, slot, sentIntents, deliveryIntents};
            sendMultipartMethod.invoke(null, args);
            DebugLog.debug("mtk_send_message:" + slot);
        } catch (Exception e) {
            if (fallbackEnabled) {
                SimInfo mtkSimInfo = DetectorFactory.getModelDualSim();
                if (mtkSimInfo != null) {
                    return mtkSimInfo.sendMultipartMessage(slot, destination, scAddress, parts, sentIntents, deliveryIntents);
                }
            }
            return -1;
        }

        return 0;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    /**
     * Reads getMessageSimId through reflection; returns -1 if the method is unresolved, the call
     * throws, or a null result cannot be unboxed.
     */
    @Override
    public int getSimSlotOfMessage(SmsMessage message) {
        int simId = -1;
        Object[] args = new Object[0];

        try {
            simId = (Integer) getMessageSimIdMethod.invoke(message, args);
        } catch (Exception ignore) {
        }

        return simId;
    }

    @Override
    public String getSubIdColumn() {
        return "pending_sim_id";
    }

    /**
     * Looks up the slot's SIM record through SimInfoManager.getSimInfoBySlot and parses its
     * mSimInfoId field through its string form. Any failure, including a null record, returns -1.
     */
    @Override
    public int toSimIndex(Context context, int slot) {
        int simId = -1;

        try {
            Class<?> simInfoManager = Class.forName("com.mediatek.telephony.SimInfoManager");
            Method getSimInfoBySlot = simInfoManager.getMethod("getSimInfoBySlot", Context.class, int.class);
            Object simInfoRecord = getSimInfoBySlot.invoke(null, context, slot);
            Class<?> simInfoRecordClass = Class.forName("com.mediatek.telephony.SimInfoManager$SimInfoRecord");
            Field mSimInfoIdField = simInfoRecordClass.getField("mSimInfoId");
            Object idRaw = mSimInfoIdField.get(simInfoRecord);
            String idString = String.valueOf(idRaw);
            simId = Integer.valueOf(idString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simId;
    }

    public boolean isGeminiReady() {
        return geminiReady;
    }
}
