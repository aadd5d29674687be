package com.sms.nice.sim;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.log.Logger;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;
import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Detector that works through one TelephonyManager per slot, index 0 or 1.
 */
public class MultiSimProvider extends  BaseSimDetector {
    @Override
    protected Object getSimManager(int paramInt)
    {
        return getPhoneStub(paramInt);
    }

    private boolean bandSupported = false;
    private boolean simIdSupported = false;
    private boolean simSlotSupported = false;
    private TelephonyManager[] slotManagers = null;
    private int retryCount = -1;

    @Override
    protected Object getPhoneService(int paramInt)
    {
        return getSlotManager(paramInt);
    }

    /**
     * Instance field initializers run before this body. The flags are therefore derived only from
     * the extra field names as they stand at this point.
     */
    public MultiSimProvider() {
        if (("sim_slot".equals(msgExtraField))) {
            simSlotSupported = true;
        }

        if (("sim_id".equals(callLogExtraField))) {
            simIdSupported = true;
        }
        if (("band".equals(msgExtraField))) {
            bandSupported = true;
        }
    }

    /**
     * Returns "" when the id is null or the call fails, so equals comparisons never see null.
     */
    private String getDeviceIdOf(TelephonyManager paramTelephonyManager) {
        String str = "";
        try {
            str = paramTelephonyManager.getDeviceId();
            if (str == null) {
                str = "";
            }
            return (String)str;
        }
        catch (Exception localException) {
            localException.printStackTrace();
        }

        return (String)str;
    }

    // clears both managers when they are missing or point to the same SIM
    private boolean checkDuplicateSims()
    {
        // Counts each check. It returns true only when both managers are set, are different
        // objects and report different device ids; in every other case both entries are cleared.
        this.retryCount += 1;
        boolean bool = true;
        if ((this.slotManagers[0] != null) && (this.slotManagers[1] != null)) {
            if (this.slotManagers[0] == this.slotManagers[1]) {
                this.slotManagers[1] = null;
                this.slotManagers[0] = null;
            }
            if (getDeviceIdOf(this.slotManagers[0]).equals(getDeviceIdOf(this.slotManagers[1]))) {
                this.slotManagers[1] = null;
                this.slotManagers[0] = null;
                bool = false;
            }
        }
        else {
            this.slotManagers[1] = null;
            this.slotManagers[0] = null;
            bool = false;
        }

        return bool;
    }

    @Override
    public SimInfo probe(Context context, boolean paramBoolean)
    {
        SimInfo provider = this;
        String str = TelephonyHelper.getModel().toLowerCase();
        if (str != null) {
            if ((str.indexOf("i779") > -1) || (str.indexOf("w999") > -1)) {
                return provider;
            }
            if (str.indexOf("i889") > -1) {
                return null;
            }
        }
        provider = super.probe(context,paramBoolean);
        return provider;
    }

    @Override
    public ArrayList<Integer> getAvailableSimPosList() {
        String str = TelephonyHelper.getModel();
        ArrayList arrayList = null;
        if (str != null) {
            str = str.toLowerCase();
            if (str.indexOf("9502") > -1) {
                int i = getSimCount();
                arrayList = new ArrayList();
                for (int j = 0; j < i; j++) {
                    try
                    {
                        if (isSimSlotUsable(j)) {
                            arrayList.add(j);
                        }
                    } catch (Exception ex) {
                        Logger.logInfo(this.tag, ex.getMessage());
                    }
                }

            }

        }

        if (arrayList == null) {
            arrayList = super.getAvailableSimPosList();
        }

        return arrayList;
    }

    @Override
    public String getDeviceId2(int paramInt) {
        String str = "";
        try {
            str = getSlotManager(paramInt).getDeviceId();
            if (str == null) {
                str = "";
            }
            return (String)str;
        } catch (Exception localException) {
            Logger.logInfo(this.tag, localException.getMessage());
        }

        return (String)str;
    }

    @Override
    public String getSubscriberId3(int paramInt, Context paramContext) {
        String str = null;
        try {
            str = getSlotManager(paramInt).getSubscriberId();
            if (str != null)
                return (String)str;
        }
        catch (Exception localException1)
        {
            Logger.logInfo(this.tag, localException1.getMessage());
            return (String)str;
        }
        return "";
    }

    /**
     * Only slot 1 maps to "phone2"; every other value, including 2, maps to "phone".
     */
    protected ITelephony getPhoneStub(int paramInt) {
        ITelephony localObject = (paramInt == 1) ? ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2")) : ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
        return localObject;
    }

    /**
     * Both managers are fetched again on every call. The order is
     * getSystemService("phone"/"phone2"), then MultiSimTelephonyManager.getDefault(0/1), then
     * TelephonyManager getFirst or getDefault plus getSecondary. Each later step runs only when
     * the one before throws and the pair check rejects the result. An index of 2 or more gives
     * null; a negative index throws.
     */
    protected TelephonyManager getSlotManager(int paramInt)
    {
        if (this.slotManagers == null) {
            this.slotManagers = new TelephonyManager[2];
        }
        try {
            this.slotManagers[0] = (TelephonyManager)TelephonyHelper.appContext.getSystemService("phone");
            this.slotManagers[1] = (TelephonyManager)TelephonyHelper.appContext.getSystemService("phone2");
            if (this.slotManagers[1] == null) {
                throw new IllegalStateException("phone2");
            }
        } catch (Exception localException) {
            if (!checkDuplicateSims()) {
                try {
                    this.slotManagers[0] = ((TelephonyManager)ReflectionUtils.invokeStaticWithArgs("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] { Integer.valueOf(0) }));
                    this.slotManagers[1] = ((TelephonyManager)ReflectionUtils.invokeStaticWithArgs("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] { Integer.valueOf(1) }));
                } catch (Exception localException2) {
                    if (!checkDuplicateSims()) {
                        try {
                            this.slotManagers[0] = ((TelephonyManager)ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "getFirst"));
                            if (this.slotManagers[0] == null) {
                                this.slotManagers[0] = ((TelephonyManager)ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "getDefault"));
                            }
                            this.slotManagers[1] = ((TelephonyManager)ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "getSecondary"));
                        } catch (Exception localException3) {
                            Logger.logInfo(this.tag, localException3.getMessage());
                            this.slotManagers[1] = null;
                        }
                    }
                }
            }
        }
        return (TelephonyManager) (((this.slotManagers != null) && (this.slotManagers.length > paramInt)) ? this.slotManagers[paramInt] : null);
    }

    @Override
    protected void initConfig() {
        callLogExtraField = "simnum";
        msgExtraField = "phonetype";
        mmsExtraField = "phonetype";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork1 = "1";
        callNetwork2 = "2";
        String str;
        // When the phonetype check is non-zero, messages and MMS end up on sim_slot. The band
        // assignment inside is overwritten right after, though bandSupported stays true.
        if (ProviderUtils.hasColumn(TelephonyHelper.appContext, Telephony.Sms.CONTENT_URI,"phonetype")!=0)
        {
            if (ProviderUtils.hasColumn(TelephonyHelper.appContext, Telephony.Sms.CONTENT_URI,"band")==0) {
                msgExtraField = "band";
                this.bandSupported = true;
            }
            msgExtraField = "sim_slot";
            mmsExtraField = "sim_slot";
            this.simSlotSupported = true;
        }
        str = TelephonyHelper.getModel();
        str = str.toLowerCase();
        Uri localUri = CallLog.Calls.CONTENT_URI;
        // "g900" must appear after the first character (> 0). The other model strings may start at
        // position 0.
        if (((str.indexOf("g900") > 0) || ((str.indexOf("gt-i9152") >= 0) ||
                (str.indexOf("sm-n910") >= 0))) &&
                (ProviderUtils.hasColumn(TelephonyHelper.appContext, localUri, "sim_id")==0)) {

            callLogExtraField = "sim_id";
            callNetwork1 = "0";
            callNetwork2 = "1";
            this.simIdSupported = true;
        }
    }

    @Override
    public boolean isSimSlotUsable(int paramInt) {
        TelephonyManager telephonyManager = getSlotManager(paramInt);
        boolean bool = false;
        if (telephonyManager != null) {
            // 5 is the "SIM ready" state
            if (telephonyManager.getSimState() == 5) {
                bool = true;
            }
        }

        if (!bool) {
            try {
                bool = ((Boolean)ReflectionUtils.invokeNoArgs(telephonyManager, "isIccCardReady")).booleanValue();
            } catch (Exception localException) {
                Logger.logInfo(this.tag, localException.getMessage());
            }

        }

        return bool;
    }

    @Override
    public int  sendMultipartMessage(int paramInt, String desAddr, String scAddr, ArrayList<?> texts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        try {
            SmsManager manager = SmsManager.getDefault();
            Class managerClass = manager.getClass();

            Method method = managerClass.getMethod("sendMultipartTextMessage",new Class[]{
                    String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, String.class, int.class});
            method.invoke(manager, desAddr, scAddr, texts, sentIntents, deliveryIntents, null,paramInt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage sms) {
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    // maps slot index 0/1 to subscription id 1/2
    @Override
    public int toSimIndex(Context paramContext, int paramInt)
    {
        int i = paramInt;
        if (paramInt == 0)
            i = 1;
        else if (paramInt == 1)
            i = 2;
        return i;
    }

};
