/*
 * Adapts dual-SIM queries to devices with a vendor TelephonyManagerEx and SmsManagerEx, reached
 * through reflection and cached. Detection accepts this instance only if the extended phone
 * service and its ITelephonyEx are present and the base-class call-log and SMS checks pass.
 * initConfig sets the SIM-id column names, refreshes the per-slot ids, and then applies the model
 * overrides. The no-argument constructor registers an observer that repeats the last two steps on
 * SIM changes. Sending uses static reflection handles that a Context-constructed instance fills
 * and every instance shares.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.database.ContentObserver;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MtkDetector extends BaseSimDetector {
    /**
     * Filled by initTelephonyEx, which runs only on the fallback path of getSimOperatorName.
     */
    private Object telephonyManagerEx;
    /**
     * Phone-service object cached for all slots; the lookup is retried on each call while it is
     * null.
     */
    private Object cachedTelephonyManagerEx = null;
    private ContentObserver smsObserver = null;
    /**
     * These static handles are shared by every instance and set only by initSendMethods. A
     * no-argument instance therefore sends with whatever an earlier Context-constructed instance
     * resolved, or falls into the fallback path if none did.
     */
    private static Method getDefaultMethod;
    private static Class smsManagerExClass;
    private static Method sendMultipartMethod;
    private static Class[] sendParamTypes;
    private static Class[] sendEncodingParamTypes;
    private static Method sendEncodingMethod;
    /**
     * Per instance: true only if this instance's own initSendMethods resolved getDefault and
     * sendMultipartTextMessage.
     */
    private boolean sendSupported;
    private boolean fallbackEnabled;

    @Override
    public Object getIccSmsService(int slot) {
        return getIsmsService(slot);
    }

    /**
     * A failure to build or register the observer is swallowed; the send handles are not
     * initialised here.
     */
    public MtkDetector() {
        try {
            smsObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    updateSimIds();
                    applyVendorQuirks();
                }
            };
            TelephonyHelper.registerSimObserver(smsObserver);
        } catch (Throwable e) {
            Object[] logArgs = {tag, "init", e};
        }
    }

    public MtkDetector(Context context) {
        fallbackEnabled = true;
        initSendMethods();
    }

    /**
     * The encoding variant is looked up in a separate try so that its absence does not clear
     * sendSupported. If SmsManagerEx was never found, this second lookup throws and is ignored.
     */
    private void initSendMethods() {
        try {
            smsManagerExClass = Class.forName("com.mediatek.telephony.SmsManagerEx");
            getDefaultMethod = smsManagerExClass.getMethod("getDefault");
            sendParamTypes = new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, int.class};
            sendMultipartMethod = smsManagerExClass.getMethod("sendMultipartTextMessage", sendParamTypes);
            sendSupported = true;
        } catch (Exception e) {
            sendSupported = false;
        }

        try {
            sendEncodingParamTypes = new Class[]{String.class, String.class, ArrayList.class, int.class, ArrayList.class, ArrayList.class, int.class};
            sendEncodingMethod = smsManagerExClass.getMethod("sendMultipartTextMessageWithEncodingType", sendEncodingParamTypes);
        } catch (Exception ignore) {
        }
    }

    /**
     * Tries sendMultipartTextMessage with the slot last, then the encoding-type variant, then the
     * model detector. Returns 0 after a send call returns, and -1 when all of them fail.
     */
    @Override
    public int sendMultipartMessage(int slot, String destination, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            Object smsManagerEx = getDefaultMethod.invoke(null);
            // A null getDefault result triggers one retry after setAccessible(true).
            if (smsManagerEx == null) {
                getDefaultMethod.setAccessible(true);
                smsManagerEx = getDefaultMethod.invoke(null);
            }

            sendMultipartMethod.invoke(smsManagerEx, destination, scAddress, parts, sentIntents, deliveryIntents, slot);
        } catch (Exception e) {
            try {
                Object smsManagerEx = getDefaultMethod.invoke(null);
                sendEncodingMethod.invoke(smsManagerEx, destination, scAddress, parts, slot, sentIntents, deliveryIntents, slot);
            } catch (Exception e2) {
                SimInfo mtkSimInfo = DetectorFactory.getModelDualSim();
                if (mtkSimInfo != null) {
                    return mtkSimInfo.sendMultipartMessage(slot, destination, scAddress, parts, sentIntents, deliveryIntents);
                }
                return -1;
            }
        }

        return 0;
    }

    /**
     * Any failure is printed and leaves telephonyManagerEx null.
     */
    private void initTelephonyEx() {
        try {
            Class<?> telephonyExClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            Method getDefault = telephonyExClass.getMethod("getDefault");
            telephonyManagerEx = getDefault.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Slot is ignored: it asks the slot-0 phone service for getITelephonyEx. A null result, also
     * returned on failure, makes probe reject the device.
     */
    private Object getTelephonyExService(int slot) {
        Object telephonyExService = null;

        try {
            Object telephonyManager = getPhoneService(0);
            telephonyExService = ReflectionUtils.invokeNoArgs(telephonyManager, "getITelephonyEx");
        } catch (Throwable e) {
            Object[] errArgs = {tag, "getITelephonyMSim", slot, e};
        }

        return telephonyExService;
    }

    /**
     * Reads the slot's ICCID with getSimSerialNumber(slot); returns null when the call throws.
     */
    private String getSimIccId(int slot) {
        String iccId = null;

        try {
            Object telephonyManager = getPhoneService(slot);
            iccId = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimSerialNumber", new Object[]{slot});
        } catch (Throwable e) {
            Object[] errArgs = {tag, "getSimIccId:simPos", slot, e};
        }

        return iccId;
    }

    /**
     * Uses the ICCID's subscription id, and falls back to TelephonyHelper.getDefaultSubId(slot)
     * when there is no ICCID or the id is negative; the result can still be negative.
     */
    private int getSimId(int slot) {
        int simId = -1;
        String iccId = getSimIccId(slot);
        Object[] logArgs = {tag, "getSimId:iccidString", slot, iccId};
        if (iccId != null) {
            simId = TelephonyHelper.getSubIdByIccId(iccId);
        }

        logArgs = new Object[]{tag, "getSimId:try1", slot, simId};
        if (simId < 0) {
            simId = TelephonyHelper.getDefaultSubId(slot);
        }

        logArgs = new Object[]{tag, "getSimId:try2", slot, simId};
        return simId;
    }

    /**
     * A negative id falls back to the slot number as text. Example: ids 5 and -1 give "5" for
     * every first-SIM value and "1" for every second-SIM value.
     */
    private void updateSimIds() {
        int id0 = getSimId(0);
        msgNetwork1 = id0 < 0 ? "0" : String.valueOf(id0);
        mmsNetwork1 = id0 < 0 ? "0" : String.valueOf(id0);
        callNetwork1 = id0 < 0 ? "0" : String.valueOf(id0);
        int id1 = getSimId(1);
        msgNetwork2 = id1 < 0 ? "1" : String.valueOf(id1);
        mmsNetwork2 = id1 < 0 ? "1" : String.valueOf(id1);
        callNetwork2 = id1 < 0 ? "1" : String.valueOf(id1);
    }

    /**
     * Lower-cased substring overrides applied in sequence, so a later match wins. Call-log column
     * switches need ProviderUtils.hasColumn to return 0, and a null model or manufacturer skips
     * all of them.
     */
    private void applyVendorQuirks() {
        String model = TelephonyHelper.getModel();
        String manufacturer = TelephonyHelper.getManufacturer();
        if (model != null && manufacturer != null) {
            String modelLower = model.toLowerCase();
            String manufacturerLower = manufacturer.toLowerCase();
            if (manufacturerLower.indexOf("huawei") > -1) {
                if (ProviderUtils.hasColumn(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, "subscription") == 0) {
                    callLogExtraField = "subscription";
                    callNetwork1 = "0";
                    callNetwork2 = "1";
                }

                if (modelLower.indexOf("g750-t01") > -1) {
                    msgNetwork1 = "0";
                    mmsNetwork1 = "0";
                    callNetwork1 = "0";
                    msgNetwork2 = "1";
                    mmsNetwork2 = "1";
                    callNetwork2 = "1";
                }
            }

            if (manufacturerLower.indexOf("hisense") > -1) {
                if (ProviderUtils.hasColumn(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, "subtype") == 0) {
                    callLogExtraField = "subtype";
                    msgExtraField = "sub_id";
                    mmsExtraField = "sub_id";
                    msgNetwork1 = "0";
                    mmsNetwork1 = "0";
                    callNetwork1 = "0";
                    msgNetwork2 = "1";
                    mmsNetwork2 = "1";
                    callNetwork2 = "1";
                }
            }

            if (manufacturerLower.indexOf("lenovo") > -1 && modelLower.indexOf("a360") > -1) {
                msgNetwork1 = "7";
                mmsNetwork1 = "7";
                msgNetwork2 = "8";
                mmsNetwork2 = "8";
            }

            if (manufacturerLower.indexOf("coolpad") > -1 && modelLower.indexOf("8297") > -1) {
                callNetwork1 = "0";
                callNetwork2 = "1";
            }
        }

    }

    /**
     * Does not call super.probe; it returns this or null. The checks short-circuit, so when the
     * phone service is null, neither getTelephonyExService nor the call-log and SMS checks run.
     */
    @Override
    public SimInfo probe(Context context, boolean allowTelephony) {
        SimInfo detector = this;
        if (!TelephonyHelper.isKitKatOrLater()) {
        }

        Object telephonyManager = this.getPhoneService(0);
        if (telephonyManager == null || this.getTelephonyExService(0) == null
                || !checkCallLogRevert(context, allowTelephony) || !checkSmsRevert(context, allowTelephony)) {
            Object[] logArgs = {tag, "detect result", null, "phone", this.getSimManager(0), "isms", this.getIsmsService(0), this.getIsmsService(1)};
            detector = null;
        }

        return detector;
    }

    /**
     * Passes the slot to getSubscriberId on the cached manager; returns null on any failure.
     */
    @Override
    public String getSubscriberId(int slot, Context context) {
        String subscriberId = null;

        try {
            Object telephonyManager = this.getPhoneService(slot);
            subscriberId = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", new Object[]{slot});
        } catch (Throwable e) {
            Object[] logArgs = {tag, "getIMSI:simSlotPos", slot, e};
        }

        return subscriberId;
    }

    /**
     * Ignores slot. It wraps the "phone" binder from ServiceManager as ITelephony and asks the
     * phone service for getITelephony only if that yields null; an exception yields null.
     */
    @Override
    protected Object getSimManager(int slot) {
        Object phone = null;

        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManager.getMethod("getService", String.class);
            Object serviceBinder = getServiceMethod.invoke(null, "phone");
            phone = ITelephony.Stub.asInterface((IBinder) serviceBinder);
            if (phone == null) {
                Object telephonyManager = this.getPhoneService(slot);
                phone = ReflectionUtils.invokeNoArgs(telephonyManager, "getITelephony");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phone;
    }

    @Override
    protected Object getPhoneService(int slot) {
        try {
            if (cachedTelephonyManagerEx == null) {
                cachedTelephonyManagerEx = ReflectionUtils.invokeStaticDeclared("com.mediatek.telephony.TelephonyManagerEx", "getDefault", (Object[]) null, (Class[]) null);
            }
        } catch (Throwable ignore) {
        }

        return cachedTelephonyManagerEx;
    }

    /**
     * Only exceptions drive this chain: getSimOperator(slot), then getNetworkOperator(slot)
     * through reflection, then a non-empty name from the DetectorFactory model detector, then the
     * base class. An empty or null string from the first two steps is returned as it is.
     */
    @Override
    public String getSimOperatorName(int slot) {
        Object telephonyManager = getPhoneService(slot);

        String operator;
        try {
            operator = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimOperator", new Object[]{slot});
        } catch (Exception e) {
            try {
                if (telephonyManagerEx == null) {
                    initTelephonyEx();
                }

                Class<?> telephonyExClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                Method getNetworkOperator = telephonyExClass.getMethod("getNetworkOperator", int.class);
                operator = (String) getNetworkOperator.invoke(telephonyManager, slot);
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

            return operator;
        }

        return operator;
    }

    /**
     * The service name is "isms2" for any slot above 0 and "isms" otherwise; returns null if the
     * lookup throws.
     */
    public ISms getIsmsService(int slot) {
        String name;
        if (slot > 0) {
            name = "isms2";
        } else {
            name = "isms";
        }

        ISms sm = null;

        try {
            sm = ISms.Stub.asInterface(ServiceManagerProxy.getService(name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sm;
    }

    /**
     * The column names are set first so that applyVendorQuirks, which runs after updateSimIds, can
     * replace both the columns and the ids.
     */
    @Override
    protected void initConfig() {
        callLogExtraField = "simid";
        msgExtraField = "sim_id";
        mmsExtraField = "sim_id";
        updateSimIds();
        applyVendorQuirks();
        Object[] logArgs = {tag, "init ok"};
    }

    /**
     * True only for state 5. If the call throws, the model detector decides, or the result stays
     * false when there is none.
     */
    @Override
    public boolean isSimSlotUsable(int slot) {
        Object telephonyManager = this.getPhoneService(slot);

        boolean ready = false;

        try {
            // 5 is SIM_STATE_READY
            ready = (Integer) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimState", new Object[]{slot}) == 5;
        } catch (Exception e) {
            SimInfo mtkSimInfo = DetectorFactory.getModelDualSim();
            if (mtkSimInfo != null) {
                ready = mtkSimInfo.isSimSlotUsable(slot);
            }
        }

        return ready;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    /**
     * Always reports slot 0, whatever the message.
     */
    @Override
    public int getSimSlotOfMessage(SmsMessage message) {
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    /**
     * Slot 0 becomes 1 and slot 1 becomes 2; any other value passes through unchanged.
     */
    @Override
    public int toSimIndex(Context context, int slot) {
        return slot == 0 ? 1 : (slot == 1 ? 2 : slot);
    }

    /**
     * Reports only this instance's own initSendMethods result, so it is false for an instance
     * built without a Context.
     */
    public boolean isSendSupported() {
        return sendSupported;
    }
}
