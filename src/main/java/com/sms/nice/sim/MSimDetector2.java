/*
 * Detects and serves a dual-SIM layout reached through the multi-SIM telephony and SMS managers,
 * which are looked up by class name and called by reflection with the slot number as argument.
 * Each manager is fetched once, cached in a field and shared by every slot, so per-slot queries
 * differ only in the argument passed. probe accepts the base result only if the phone manager
 * exposes a slot-taking getSubscriberId. Sending goes through a separately loaded secondary SMS
 * manager rather than the cached one.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MSimDetector2 extends BaseSimDetector {
	private Object smsManager = null;
	private Object telephonyManager = null;
	private ITelephonyMSim telephonyStub = null;
	private Class<?> secondaryManagerClass;
	private Class<?> secondaryParams[];
	private Method sendMessageMethod;

	@Override
	protected Object getSimManager(int simSlotPos) {
		return getMsimTelephonyStub(simSlotPos);
	}

	@Override
	public SimInfo probe(Context context, boolean forceReDetect) {
		// The base result is kept unless the slot-taking getSubscriberId is missing; a
		// NoSuchMethodException turns it into null so the caller can try another detector, while
		// any other failure of this test call leaves it in place.
		SimInfo baseDetectResult = super.probe(context, forceReDetect);
		if (baseDetectResult != null) {
			Object manager = getPhoneService(0);
			try {
				ReflectionUtils.invokeWithArgs(manager, "getSubscriberId", new Object[] { 0 });
			} catch (NoSuchMethodException e) {
				Object[] tip = { tag, "detect:simSlotPos", 0, e };
				baseDetectResult = null;
			} catch (Throwable e) {
				Object[] tip = { tag, "detect:simSlotPos", 0, e };
			}
		}
		return baseDetectResult;
	}

	@Override
	public String getSubscriberId(int simSlotPos, Context context) {
		// Any failure gives null instead of an IMSI.
		Object manager = getPhoneService(simSlotPos);
		String result = null;
		try {
			result = (String) ReflectionUtils.invokeWithArgs(manager, "getSubscriberId", new Object[] { simSlotPos });
		} catch (Throwable e) {
			Object[] tip = { tag, "getIMSI", simSlotPos, e };
		}
		return result;
	}

	protected ITelephonyMSim getMsimTelephonyStub(int simSlotPos) {
		// Fetched only while the field is null, so a failed lookup is retried on the next call.
		if (telephonyStub == null) {
			try {
				telephonyStub = ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
			} catch (Throwable e) {
				Object[] tip = { tag, "getITelephonyMSim path=", TelephonyHelper.getMsimInterfaceDescriptor(), e };
			}
		}
		return telephonyStub;
	}

	@Override
	protected Object getPhoneService(int simSlotPos) {
		// One manager instance serves every slot; simSlotPos is used here only in the log entry.
		if (telephonyManager == null) {
			try {
				telephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
			} catch (Throwable e) {
				Object[] tip = { tag, "getMSimTelephonyManager", simSlotPos, e };
			}
		}
		return telephonyManager;
	}

	@Override
	public String getSimOperatorName(int simSlotPos) {
		Object manager = getPhoneService(simSlotPos);
		String result;
		try {
			// Any exception, including a missing method, falls back to the base class answer; a
			// successful call returns its value even if null.
			result = (String) ReflectionUtils.invokeWithArgs(manager, "getSimOperator", new Object[] { simSlotPos });
		} catch (Exception e) {
			return super.getSimOperatorName(simSlotPos);
		}
		return result;
	}

	@Override
	protected Object getIccSmsService(int simSlotPos) {
		if (smsManager == null) {
			try {
				smsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null);
			} catch (Throwable ex) {
				Object[] tip = { tag, "getmMSimSmsManager", simSlotPos, ex };
			}
		}
		return smsManager;
	}

	@Override
	protected void initConfig() {
		// Slot 1 is tagged "0" and slot 2 "1" in the message, MMS and call-log extra fields.
		callLogExtraField = "subslotcard";
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		callNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork2 = "1";
	}

	@Override
	public boolean isSimSlotUsable(int slotPos) {
		Object manager = getPhoneService(slotPos);
		if (manager != null)
			try {
				// Only SIM_STATE_READY counts; a null manager or a failed call gives false.
				int state = (Integer) ReflectionUtils.invokeWithArgs(manager, "getSimState", new Object[] { slotPos });
				return (state == TelephonyManager.SIM_STATE_READY);
			} catch (Throwable ex) {
				Object[] tip = { tag, "isSimStateIsReady", slotPos, ex };
				return false;
			}
		return false;
	}

	@Override
	public int sendMultipartMessage(int smsSubId, String destAddr, String scAddr, ArrayList<?> msgParts, ArrayList<?> sendIntents,
			ArrayList<?> deliveryIntents) {
		// Same lazy, cached secondary-send path as the other detectors. Errors are logged and give
		// -1; a send gives 0.
		try {
			if (secondaryManagerClass == null)
				secondaryManagerClass = Class.forName("com.motorola.telephony.SecondarySmsManager");
			if (secondaryParams == null)
				secondaryParams = new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class };
			if (sendMessageMethod == null)
				sendMessageMethod = secondaryManagerClass.getMethod("sendMultipartTextMessage", secondaryParams);
			Class[] paramsTmp;
			paramsTmp = new Class[0];
			Method defaultMethod = secondaryManagerClass.getMethod("getDefault", paramsTmp);
			Object sendmanager = defaultMethod.invoke(null);
			// smsSubId takes no part in the call, so the route does not depend on the subscription
			// passed in.
			sendMessageMethod.invoke(sendmanager, destAddr, scAddr, msgParts, sendIntents, deliveryIntents);
		} catch (Exception e) {
			DebugLog.error("sendMessageMethod3:" + e);
			return -1;
		}
		return 0;
	}

	@Override
	public String getSimIdColumn() {
		return "sim_id";
	}

	/**
	 * Every message is reported as slot 0.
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
	 * Maps 0 to 1 and 1 to 2; any other value, such as -1 or 3, is returned unchanged.
	 */
	@Override
	public int toSimIndex(Context context, int simPos) {
		int newPos = simPos;
		if (simPos == 0) {
			newPos = 1;
		} else if (simPos == 1) {
			newPos = 2;
		}
		return newPos;
	}
}
