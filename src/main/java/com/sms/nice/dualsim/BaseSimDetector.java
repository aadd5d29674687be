/*
 * Abstract dual-SIM detector that also answers SIM queries. The constructor sets defaults and then
 * calls initConfig, so a subclass can supply the provider column names and network values that
 * probe's SMS and call-log checks read. probe first checks that the telephony, phone and isms
 * services are present, and returns this object as the SimInfo or null. The default service
 * lookups ignore the slot and return one shared service, and a subclass can override them to reach
 * per-slot services. getAvailableSimPosList builds the slot list that getAvailableSimCount and
 * getFirstAvailableSimPos report on.
 */
package com.sms.nice.dualsim;

import android.annotation.TargetApi;
import android.content.Context;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.sms.nice.sim.SimDetector;
import com.sms.nice.sim.SimInfo;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseSimDetector implements SimDetector, SimInfo {
    private Object lock;
    private HashMap<Long, String> simIdCache;
    /**
     * Call-log column and the two values checkCallLogRevert looks for; all three stay null unless
     * initConfig sets them, and any null makes that check return false.
     */
    protected String callLogExtraField;
    protected Map callLogSimIdToSlot;
    protected String callNetwork1;
    protected String callNetwork2;
    protected boolean enableCallLogRevert;
    protected boolean enableSmsLogRevert;
    protected String mmsExtraField;
    protected String mmsNetwork1;
    protected String mmsNetwork2;
    /**
     * SMS column and values checkSmsRevert searches; any of them null makes that check return true
     * without a query.
     */
    protected String msgExtraField;
    protected String msgNetwork1;
    protected String msgNetwork2;
    protected final String tag;

    public BaseSimDetector() {
        // tag is set before initConfig runs, so initConfig can already use it; getSimpleName gives
        // the concrete subclass's name.
        this.tag = getClass().getSimpleName();
        this.simIdCache = new HashMap<>();
        this.lock = new Object();
        this.callLogSimIdToSlot = null;
        this.enableCallLogRevert = false;
        this.enableSmsLogRevert = false;
        this.mmsExtraField = "";
        // Called last so values a subclass assigns override the defaults above; it runs before the
        // subclass's own field initializers and constructor body, so it must not depend on them.
        initConfig();
    }

    protected abstract void initConfig();

    @Override
    public boolean isSimSlotUsable(int sim) {
        // With no slot reported usable, getAvailableSimPosList depends on the subscriber-id check
        // unless a subclass overrides this.
        return false;
    }

    public int getSimCount() {
        return 2;
    }

    public int getAvailableSimCount() {
        // A null list, possible only from an override, counts as zero.
        ArrayList<Integer> simList = getAvailableSimPosList();
        if (simList != null) {
            return simList.size();
        }
        return 0;
    }

    @Override
    public SimInfo probe(Context context, boolean force) {
        // Starts as this and becomes null at the first missing service; each later check tests
        // result != null first, so no further lookups happen after a failure.
        BaseSimDetector result = this;
        try {
            if (getSimManager(0) == null) {
                result = null;
            }
            if (result != null && getSimManager(1) == null) {
                result = null;
            }
            // With the base lookups every slot asks the same service, so slots 0 and 1 pass or
            // fail together.
            if (result != null && (getSimManager(1) == null || getPhoneService(0) == null || getPhoneService(1) == null || getIccSmsService(0) == null || getIccSmsService(1) == null)) {
                result = null;
            }
            // checkSmsRevert is false only when force is set, its fields are non-null and
            // hasEitherValue returns 1; then the phone service's methods are logged and
            // checkCallLogRevert decides. Otherwise this is returned unchanged.
            if (result != null && !checkSmsRevert(context, force)) {
                ProviderUtils.logMethods(result.getPhoneService(0).getClass().getMethods());
                return checkCallLogRevert(context, force) ? result : null;
            }
        } catch (Exception e) {
            // Any exception from a lookup or provider query means no support is reported.
            e.printStackTrace();
            return null;
        }
        return result;
    }

    protected boolean checkCallLogRevert(Context context, boolean force) {
        int results;
        boolean result = false;
        // True only when all three fields are set, hasEitherValue is not -1 and hasColumn returns
        // neither -1 nor 1; force is ignored. Example: hasColumn 0 gives true, hasColumn 1 gives
        // false.
        if ((this.callLogExtraField != null) && (this.callNetwork1 != null) && (this.callNetwork2 != null)
                && ProviderUtils.hasEitherValue(context, CallLog.Calls.CONTENT_URI, this.callLogExtraField, this.callNetwork1, this.callNetwork2) != -1) {
            results = ProviderUtils.hasColumn(context, CallLog.Calls.CONTENT_URI, this.callLogExtraField);
            if ((results != -1) && (results != 1)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Telephony.Sms.CONTENT_URI needs API 19; the annotation only silences lint and adds no
     * runtime guard.
     */
    @TargetApi(19)
    protected boolean checkSmsRevert(Context context, boolean force) {
        int results;
        boolean result = true;

        if ((this.msgExtraField != null) && (this.msgNetwork2 != null) && (this.msgNetwork1 != null) && force) {
            results = ProviderUtils.hasEitherValue(context, Telephony.Sms.CONTENT_URI, this.msgExtraField, this.msgNetwork2, this.msgNetwork1);
            // -1 keeps true, 1 gives false; any other value keeps true, and the hasColumn query on
            // that path does not change the return.
            if (-1 != results) {
                if (1 == results) {
                    result = false;
                } else {
                    ProviderUtils.hasColumn(context, Telephony.Sms.CONTENT_URI, this.msgExtraField);
                }
            }
        }
        return result;
    }

    public ArrayList<Integer> getAvailableSimPosList() {
        getSimCount();
        // The list is new, so the slot-0 check always runs; slot 0 is added if isSimSlotUsable(0)
        // or isValidImei accepts its subscriber id.
        ArrayList<Integer> availableSimIndex = new ArrayList<>();
        if (0 >= availableSimIndex.size()) {
            try {
                if (isSimSlotUsable(0) || TelephonyHelper.isValidImei(getSubscriberId(0, TelephonyHelper.appContext))) {
                    availableSimIndex.add(Integer.valueOf(0));
                }
            } catch (Throwable e) {
                Object[] logArgs = new Object[3];
                logArgs[0] = this.tag;
                logArgs[1] = "getAvailableSimPosList";
                logArgs[2] = e;
            }
        }
        try {
            // get(0) throws when slot 0 was not added; the catch absorbs it and the empty list is
            // returned. Only slot 0 is ever considered, so the result holds at most one entry.
            String imei = getSubscriberId(availableSimIndex.get(0), TelephonyHelper.appContext);
            // Slot 0 is removed only when isValidImei accepts an empty string and the stored id is
            // itself empty.
            if (TelephonyHelper.isValidImei("") && TelephonyHelper.isValidImei(imei) && "".equals(imei)) {
                availableSimIndex.remove(0);
            }
        } catch (Throwable e2) {
            Object[] logArgs = new Object[3];
            logArgs[0] = this.tag;
            logArgs[1] = "getAvailableSimPosList1";
            logArgs[2] = e2;
        }
        return availableSimIndex;
    }

    protected int getFirstAvailableSimPos() {
        ArrayList<Integer> idx = getAvailableSimPosList();
        // -1 means no usable slot.
        if (idx == null || idx.size() <= 0) {
            return -1;
        }
        return idx.get(0);
    }

    public String getDeviceId(int slot) {
        // The slot is ignored; every slot gets the default TelephonyManager device id.
        return ((TelephonyManager) TelephonyHelper.appContext.getSystemService("phone")).getDeviceId();
    }

    public String getSubscriberId(int slot, Context context) {
        String result = null;
        // Slots -1 and 0 use the helper's default subscriber id; any other slot calls
        // getSubscriberId(int) by reflection, and a failure is printed and yields null.
        if (-1 == slot || 0 == slot) {
            String imei = TelephonyHelper.getSubscriberId();
            result = imei;
            return result;
        }
        try {
            result = (String) ReflectionUtils.invokeWithArgs((TelephonyManager) context.getSystemService("phone"), "getSubscriberId", new Object[]{Integer.valueOf(slot)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected Object getSimManager(int slot) {
        return TelephonyHelper.getTelephony();
    }

    protected Object getPhoneService(int slot) {
        return TelephonyHelper.appContext.getSystemService("phone");
    }

    @Override
    public String getSimOperatorName(int slot) {
        // Order: getSimOperatorNameGemini, getSimOperatorGemini, then getSimOperatorName and
        // getSimOperator without arguments. A throw from either per-slot call returns "" at once,
        // so the no-argument calls run only when both per-slot calls return empty without
        // throwing.
        String carrier;
        try {
            carrier = (String) ReflectionUtils.invokeWithArgs(getPhoneService(slot), "getSimOperatorNameGemini", new Object[]{Integer.valueOf(slot)});
            if (!TextUtils.isEmpty(carrier)) {
                return carrier;
            }
            try {
                carrier = (String) ReflectionUtils.invokeWithArgs(getPhoneService(slot), "getSimOperatorGemini", new Object[]{Integer.valueOf(slot)});
                if (!TextUtils.isEmpty(carrier)) {
                    return carrier;
                }
            } catch (Exception e2) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        try {
            // An empty result returns "" here; getSimOperator is tried only when this call throws.
            carrier = (String) ReflectionUtils.invokeNoArgs(getPhoneService(slot), "getSimOperatorName");
            if (!TextUtils.isEmpty(carrier)) {
                return carrier;
            }
            return "";
        } catch (Exception e) {
            try {
                return (String) ReflectionUtils.invokeNoArgs(getPhoneService(slot), "getSimOperator");
            } catch (Exception e2) {
                return "";
            }
        }
    }

    protected Object getIccSmsService(int slot) {
        try {
            // Wraps the "isms" binder as an ISms client, ignoring the slot; any Throwable, such as
            // a missing hidden class, yields null, which makes probe fail.
            return ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // The AbsDaulSim prefix is fixed text rather than tag, and the lock and simIdCache fields
        // are left out.
        return "AbsDaulSim{TAG='" + this.tag + "', mCallLogExtraField='" + this.callLogExtraField + "', mCallLogSimIdToSlot=" + this.callLogSimIdToSlot + ", mCallNetwork1='" + this.callNetwork1 + "', mCallNetwork2='" + this.callNetwork2 + "', mEnableCallLogRevert=" + this.enableCallLogRevert + ", mEnableSmsLogRevert=" + this.enableSmsLogRevert + ", mMMsNetwork1='" + this.mmsNetwork1 + "', mMMsNetwork2='" + this.mmsNetwork2 + "', mMmsExtraField='" + this.mmsExtraField + "', mMsgExtraField='" + this.msgExtraField + "', mMsgNetwork1='" + this.msgNetwork1 + "', mMsgNetwork2='" + this.msgNetwork2 + "'}";
    }

    public boolean isEnableCallLogRevert() {
        return this.enableCallLogRevert;
    }
}
