/*
 * Supplies a dual-SIM detector backend that reaches the telephony and SMS objects through
 * reflection on MSimTelephonyManager and MSimSmsManager, and through the "phone_msim" binder
 * service. It caches one shared telephony manager in a field. Slot-specific queries do not pick a
 * per-slot object; they pass the slot index as an argument to calls on that shared manager. probe
 * defers to the base class and keeps the result only when a slot-0 subscriber-id call succeeds.
 * Sending uses an extended overload of the platform SmsManager that takes the slot as its last
 * argument.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.log.Logger;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MSimSource extends BaseSimDetector {

	/**
	 * Uses "sim_id" as the extra column for messages, MMS and the call log. The values "0" and "1"
	 * mark the first and second network in each of them.
	 */
	@Override
	protected void initConfig() {
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";
		callLogExtraField = "sim_id";

		msgNetwork1 = "0";
		mmsNetwork1 = "0";

		callNetwork1 = "0";
		

		msgNetwork2 = "1";
		mmsNetwork2 = "1";

		callNetwork2 = "1";
	}

	/**
	 * Cached MSimSmsManager default instance, filled lazily by getIccSmsService. It stays null
	 * while the lookup fails, so the next call tries again.
	 */
	private Object msimSmsManager = null;

	/**
	 * Cached MSimTelephonyManager default instance that serves both slots. getPhoneService fills
	 * it, and callers pass the slot to each method invoked on it.
	 */
	private Object msimTelephonyManager = null;

	@Override
	protected Object getSimManager(int simSlotIdx) {
		return getPhoneManager(simSlotIdx);
	}

	/**
	 * Ignores the slot and returns the one cached manager. While that manager is still null, each
	 * call retries the static getDefault lookup. A failure is logged and returns the current
	 * cached value, which is then null.
	 */
	@Override
	protected Object getPhoneService(int simSlotIdx) {
		try {
			if (null == msimTelephonyManager) {
				msimTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager",
						"getDefault", (Object[]) null, (Class[]) null);
			}
			return msimTelephonyManager;
		} catch (Exception e) {
			Logger.logInfo(tag, e.getMessage());
			return msimTelephonyManager;
		}
	}

	
	/**
	 * Looks up the binder again on every call and ignores the slot. Returns null when the lookup
	 * throws.
	 */
	protected ITelephonyMSim getPhoneManager(int simSlotIdx) {
		ITelephonyMSim iTelephoneSim = null;

		try {
			iTelephoneSim = ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
		} catch (Exception exc) {
			Logger.logInfo(tag, exc.getMessage());
		}

		return iTelephoneSim;
	}

	@Override
	protected Object getIccSmsService(int slotIdx) {
		if (msimSmsManager == null) {
			try {
				msimSmsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault",
						(Object[]) null, (Class[]) null);
			} catch (Exception e) {
				Logger.logInfo(tag, e.getMessage());
			}
		}
		return msimSmsManager;
	}

	/**
	 * Asks the shared manager for getSimState(slot) and accepts only SIM_STATE_READY. A missing
	 * manager or any reflection failure counts as unusable.
	 */
	@Override
	public boolean isSimSlotUsable(int slot) {

		Object telephonyManager = getPhoneService(slot);
		if(telephonyManager != null){
			try {
				Integer state = (Integer)ReflectionUtils.invokeWithArgs(telephonyManager,
						"getSimState", new Object[] { slot });
				return state == TelephonyManager.SIM_STATE_READY;
			} catch (Exception e) {
				Logger.logInfo(tag, e.getMessage());
			}
		}
		return false;

	}

	/**
	 * Returns the per-slot getSimOperator value as the name, including a null result. The base
	 * class answer is used only when the reflective call throws.
	 */
	@Override
	public String getSimOperatorName(int simSlotIdx) {
		Object telephonyManager = getPhoneService(simSlotIdx);
		try {
			return (String)ReflectionUtils.invokeWithArgs(telephonyManager,
					"getSimOperator", new Object[] { simSlotIdx });
		} catch (Exception e) {
		}

		return super.getSimOperatorName(simSlotIdx);
	}

	/**
	 * Passes the slot to the shared manager's getSubscriberId. If the call throws, the message is
	 * logged and null is returned.
	 */
	@Override
	public String getSubscriberId(int simSlotIdx, Context appContext) {
		Object msimTelephonyManager = getPhoneService(simSlotIdx);
		try {
			return (String)ReflectionUtils.invokeWithArgs(msimTelephonyManager, "getSubscriberId", new Object[] { simSlotIdx });
		} catch (Exception e) {
			Logger.logInfo(tag, e.getMessage());
		}
		return null;
	}
	
	

	@Override
	public String getSimIdColumn() {
		return "sim_id";
	}

	/**
	 * Always reports slot 0, whatever the message.
	 */
	@Override
	public int getSimSlotOfMessage(SmsMessage sms) {
		return 0;
	}

	@Override
	public String getSubIdColumn() {
		return null;
	}

	/**
	 * Maps the zero-based slot to a one-based index: 0 gives 1 and 1 gives 2. Any other value,
	 * such as 5 or -1, is returned unchanged.
	 */
	@Override
	public int toSimIndex(Context ctx, int slot) {
		if(slot == 0){
			slot = 1;
		}
		else if(slot == 1){
			slot = 2;
		}
		return slot;
	}

	@Override
	public SimInfo probe(Context appContext, boolean checkSubId) {
		SimInfo info = super.probe(appContext, checkSubId);
		if(info != null){
			// Only accept the result when the per-slot getSubscriberId call works
			Object oTelephonyMgr = getPhoneService(0);
			try {
				ReflectionUtils.invokeWithArgs(oTelephonyMgr, "getSubscriberId", new Object[]{0});
				return info;
			} catch (Exception e) {
				// Any Exception rejects the probe. A NoSuchMethodError is an Error rather than an
				// Exception, so the next handler catches it, and control falls through to the
				// final null.
				return null;
			} catch(NoSuchMethodError e) {
			}
		}
		return null;
	}

	@Override
	public int sendMultipartMessage(int slot, String phoneAddr, String centerAddr, ArrayList<?> contentSms,
			ArrayList<?> pendingIntentSend, ArrayList<?> pendingIntentRecv) {

		try {
			// The overload is looked up on the runtime class of the default SmsManager. The call
			// therefore works only where that class declares exactly these seven parameter types.
			SmsManager smsManager = SmsManager.getDefault();
			
			Method sendMessageMethod = smsManager.getClass().getMethod("sendMultipartTextMessage", 
					new Class[]{String.class, String.class, ArrayList.class,
					ArrayList.class, ArrayList.class, String.class, int.class});
			// Passes null as the String argument and the slot as the trailing int. Returns 0, or
			// -1 when the overload is missing or the call fails.
			sendMessageMethod.invoke(smsManager, phoneAddr, centerAddr, contentSms, 
					pendingIntentSend, pendingIntentRecv, null, slot);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
}
