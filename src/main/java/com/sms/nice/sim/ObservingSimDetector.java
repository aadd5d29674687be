/*
 * Serves a multi-SIM layout through reflectively fetched telephony and SMS managers, and keeps the
 * per-slot message, MMS and call-log tags in step with the subscription ids the device reports. A
 * content observer registered at construction reruns the id lookup whenever it fires, and
 * initConfig runs the same lookup once. Each slot's id comes from its ICC serial mapped to a
 * subscription id, with a per-slot default id and then fixed "0"/"1" values as fallbacks.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.database.ContentObserver;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class ObservingSimDetector extends BaseSimDetector {
	private Object smsManager = null;
	private Object telephonyManager = null;
	private ContentObserver simChangeObserver = null;

	@Override
	protected Object getSimManager(int simSlotPos) {
		return getMsimTelephonyStub(simSlotPos);
	}

	public ObservingSimDetector() {
		try {
			// The observer is built with a null handler; if building or registering it throws, the
			// detector still constructs but its ids update only through initConfig.
			simChangeObserver = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					refreshSimIds();
					onSimChanged();
				}
			};
			TelephonyHelper.registerSimObserver(simChangeObserver);
		} catch (Throwable t) {
			Object[] tip = { tag, "init", t };
		}
	}

	/**
	 * Reads the slot's ICC serial with the slot-taking getSimSerialNumber; failures give null.
	 */
	private String getSimIccId(int part) {
		Object manager = getPhoneService(part);
		String result = null;
		try {
			result = (String) ReflectionUtils.invokeWithArgs(manager, "getSimSerialNumber", new Object[] { part });
		} catch (Throwable e) {
			Object[] tip = { tag, "getSimIccId:simPos", part, e };
		}
		return result;
	}

	/**
	 * Tries the ICC-to-subscription mapping first and, if the serial is null or the id is
	 * negative, the default subscription id for the slot; the result can still be negative.
	 */
	private int getSimSlotId(int part) {
		int simId = -1;
		String iccidString = getSimIccId(part);
		Object[] tip0 = { tag, "getSimId:iccidString", part, iccidString };
		if (iccidString != null) {
			simId = TelephonyHelper.getSubIdByIccId(iccidString);
		}

		Object[] tip1 = { tag, "getSimId:try1", part, simId };

		if (simId < 0) {
			simId = TelephonyHelper.getDefaultSubId(part);
		}
		Object[] tip2 = { tag, "getSimId:try2", part, simId };
		return simId;
	}

	private void resetSimState() {
	}

	private void refreshSimIds() {
		int slotId = getSimSlotId(0);
		int desktopSlot2 = getSimSlotId(1);

		// A negative id falls back to the slot's index as text. Example: ids 3 and -1 give "3" for
		// slot 1 and "1" for slot 2, and each value is copied to the MMS and call fields.
		msgNetwork1 = slotId < 0 ? "0" : String.valueOf(slotId);
		mmsNetwork1 = msgNetwork1;
		callNetwork1 = msgNetwork1;
		msgNetwork2 = desktopSlot2 < 0 ? "1" : String.valueOf(desktopSlot2);
		mmsNetwork2 = msgNetwork2;
		callNetwork2 = msgNetwork2;
	}

	private void onSimChanged() {
		resetSimState();
	}

	@Override
	public SimInfo probe(Context context, boolean forceReDetect) {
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
		Object manager = getPhoneService(simSlotPos);
		String result = null;
		try {
			result = (String) ReflectionUtils.invokeWithArgs(manager, "getSubscriberId", new Object[] { simSlotPos });
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * Not cached: the binder is looked up again on every call.
	 */
	protected ITelephonyMSim getMsimTelephonyStub(int simSlotPos) {
		return ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
	}

	@Override
	protected Object getPhoneService(int simSlotPos) {
		// Cached once found; lookup failures are dropped silently and retried on the next call.
		if (telephonyManager == null) {
			try {
				telephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
			} catch (Throwable e) {
			}
		}
		return telephonyManager;
	}

	@Override
	public String getSimOperatorName(int simSlotPos) {
		Object manager = getPhoneService(simSlotPos);
		String result = null;
		try {
			result = (String) ReflectionUtils.invokeWithArgs(manager, "getSimOperatorName", new Object[] { simSlotPos });
		} catch (Exception e) {
			// result is still null inside the catch, so after a failure the cached dual-SIM info
			// is consulted first and the base class answers only if that is missing or empty; a
			// call that succeeds returns its value even when empty.
			if (TextUtils.isEmpty(result)) {
				SimInfo info = DetectorFactory.getCachedDualSim();
				if (info != null) {
					result = info.getSimOperatorName(simSlotPos);
					if (!TextUtils.isEmpty(result)) {
						return result;
					}
				}
			}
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
		// Extra fields use the sim_id naming; the network tags come from refreshSimIds instead of
		// fixed values.
		callLogExtraField = "simid";
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";
		refreshSimIds();
		onSimChanged();
		Object[] tip = { tag, "init ok" };
	}

	@Override
	public boolean isSimSlotUsable(int slotPos) {
		boolean bReady = false;
		Object manager = getPhoneService(slotPos);
		try {
			// Only SIM_STATE_READY counts; an exception, including a null result failing to unbox,
			// leaves false.
			int state = (Integer) ReflectionUtils.invokeWithArgs(manager, "getSimState", new Object[] { slotPos });
			bReady = state == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReady;
	}

	@Override
	public int sendMultipartMessage(int smsSubId, String destAddr, String scAddr, ArrayList msgParts, ArrayList sentIntents, ArrayList deliveryIntents) {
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

	/**
	 * Maps 0 to 1 and 1 to 2, leaving other values as given.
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
