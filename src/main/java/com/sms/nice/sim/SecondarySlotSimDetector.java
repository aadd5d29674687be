/*
 * Serves a dual-SIM layout in which the second slot has its own system services, named by
 * appending "2" to the first slot's names ("phone2", "isms2"). Slot-1 queries go through the
 * default telephony helpers, while slot-2 queries fetch the second service and call no-argument
 * methods on it by reflection. A slot counts as usable only while the default SIM is ready, and
 * sending uses a separately loaded secondary SMS manager.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SecondarySlotSimDetector extends BaseSimDetector {
	private final String serviceName = "phone";
	private Object[] telephonyServices = null;
	private String mmsKeyCdma;
	private String mmsKeyGsm;
	private Class<?> secondaryManagerClass;
	private Class<?> secondaryParams[];
	private Method sendMessageMethod;

	@Override
	public Object getSimManager(int simSlotPos) {
		return getTelephonyStubForSlot(simSlotPos);
	}

	@Override
	public Object getIccSmsService(int simSlotPos) {
		return getSmsManagerForSlot(simSlotPos);
	}

	/**
	 * MMS setting keys depend on the lower-cased model: three listed models get
	 * "enableMMS2"/"enableMMS", all others the GSM/CDMA-suffixed keys.
	 */
	public SecondarySlotSimDetector() {
		if (TelephonyHelper.getModel().toLowerCase().indexOf("xt928") > -1
				|| TelephonyHelper.getModel().toLowerCase().indexOf("xt882") > -1
				|| TelephonyHelper.getModel().toLowerCase().indexOf("xt800+") > -1) {
			mmsKeyGsm = "enableMMS2";
			mmsKeyCdma = "enableMMS";
		} else {
			mmsKeyGsm = "enableMMS-GSM";
			mmsKeyCdma = "enableMMS-CDMA";
		}
	}

	private Object[] getTelephonyServices() {
		// Looks up both phone services once from the application context. The array is assigned
		// before the lookups, so after an exception the partly filled array stays cached and is
		// not looked up again.
		if (telephonyServices == null) {
			try {
				telephonyServices = new Object[2];
				telephonyServices[0] = TelephonyHelper.appContext.getSystemService(serviceName);
				telephonyServices[1] = TelephonyHelper.appContext.getSystemService(serviceName + "2");
			} catch (Throwable t) {
				Object logArgs[] = { this.tag, "getMSimTelephonyManager e=", t };
			}
		}
		return telephonyServices;
	}

	@Override
	public ArrayList<Integer> getAvailableSimPosList() {
		// Collects each slot index below getSimCount() that isSimSlotUsable accepts, e.g. [0] when
		// only the first slot is ready.
		int slotCount = getSimCount();
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for (int slot = 0; slot < slotCount; slot++) {
			boolean isSimReady = isSimSlotUsable(slot);
			if (isSimReady) {
				slots.add(slot);
			}
		}
		return slots;
	}

	@Override
	public String getSubscriberId(int simSlotPos, Context context) {
		// The default IMSI is returned only for slot 0 or below while the default SIM is ready;
		// otherwise slot 1 reads the second service's no-argument getSubscriberId, and every other
		// case, a missing service or a reflection failure gives an empty string.
		if (TelephonyHelper.getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY) {
			int type = TelephonyHelper.getTelephonyManager().getPhoneType();
			if (simSlotPos <= 0) {
				String id = TelephonyHelper.getSubscriberId();
				return id;
			}
		}
		if (simSlotPos == 1) {
			Object phone = context.getSystemService(serviceName + "2");
			if (phone != null) {
				try {
					Method m = phone.getClass().getDeclaredMethod("getSubscriberId", (Class[]) null);
					if (m != null) {
						m.setAccessible(true);
						String imsi = (String) m.invoke(phone, (Object[]) null);
						return imsi;
					}
				} catch (Exception e) {
				}
			}
		}
		return "";
	}

	public ITelephony getTelephonyStubForSlot(int simSlotPos) {
		ITelephony telephony = null;
		// Slot 0, or any slot when fewer than two SIMs are available, uses the default telephony;
		// with two available, slot 1 gets the "phone2" binder and any other slot gets null.
		if (simSlotPos != 0 && getAvailableSimCount() > 1) {
			if (simSlotPos == 1) {
				try {
					telephony = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
				} catch (Exception e) {
					Object logArgs[] = { tag, "getITelephonyMSim is null" };
				}
			}
		} else {
			telephony = TelephonyHelper.getTelephony();
		}
		return telephony;
	}

	@Override
	protected Object getPhoneService(int simSlotPos) {
		// Chooses an index into the two-element service array. A negative slot, or a ready default
		// SIM on a GSM phone, gives index 0; otherwise slots above 1 clamp to 1. Example: slot 3
		// with no ready SIM gives 1, while slot 1 with a ready GSM SIM gives 0.
		if (simSlotPos >= 0
				&& (TelephonyHelper.getTelephonyManager().getSimState() != TelephonyManager.SIM_STATE_READY
						|| TelephonyHelper.getTelephonyManager().getPhoneType() != TelephonyManager.PHONE_TYPE_GSM)) {
			if (simSlotPos > 1) {
				simSlotPos = 1;
			}
		} else {
			simSlotPos = 0;
		}

		return getTelephonyServices()[simSlotPos];
	}

	@Override
	public String getSimOperatorName(int simSlotPos) {
		String result = "";
		try {
			Object phoneService = getPhoneService(simSlotPos);
			// Slot 0 uses the base class answer; other slots call the no-argument getSimOperator
			// on the selected service, and any failure or missing service gives an empty string.
			if (simSlotPos == 0) {
				return super.getSimOperatorName(simSlotPos);
			} else if (phoneService != null) {
				String method = "getSimOperator";
				Method m = phoneService.getClass().getDeclaredMethod(method, (Class[]) null);
				if (m != null) {
					m.setAccessible(true);
					result = (String) m.invoke(phoneService, (Object[]) null);
				}
			}
		} catch (Exception e) {
		}

		return result;

	}

	public ISms getSmsManagerForSlot(int simSlotPos) {
		// Every slot other than 0 maps to "isms2"; the binder is fetched through ServiceManager by
		// reflection and failures give null.
		String descriptor = simSlotPos == 0 ? "isms" : "isms2";
		ISms smsManager = null;
		try {
			Method m = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
			if (m != null) {
				smsManager = ISms.Stub.asInterface((IBinder) m.invoke(null, descriptor));
			}
		} catch (Throwable ex) {
			Object logArgs[] = { tag, "getmMSimSmsManager t=" + ex + " simslot=" + simSlotPos };
		}
		return smsManager;
	}

	@Override
	protected void initConfig() {
		// Call-log tags follow slot order ("1", "2") while message and MMS tags are reversed: slot
		// 1 is "2" and slot 2 is "1".
		callLogExtraField = "network";
		msgExtraField = "mode";
		mmsExtraField = "mode";
		callNetwork1 = "1";
		callNetwork2 = "2";
		msgNetwork1 = "2";
		msgNetwork2 = "1";
		mmsNetwork1 = "2";
		mmsNetwork2 = "1";
	}

	@Override
	public boolean isSimSlotUsable(int slotPos) {
		boolean result = false;
		// No slot is usable unless the default SIM is ready; slot 0 or below then counts at once,
		// slot 1 needs the second service to report SIM_STATE_READY, and higher slots give false.
		if (TelephonyHelper.getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY) {
			if (slotPos <= 0) {
				return true;
			} else if (slotPos == 1) {
				Object phone = TelephonyHelper.appContext.getSystemService(serviceName + "2");
				if (phone != null) {
					try {
						Method m = phone.getClass().getDeclaredMethod("getSimState", (Class[]) null);
						if (m != null) {
							m.setAccessible(true);
							int state = (Integer) m.invoke(phone, (Object[]) null);
							if (state == TelephonyManager.SIM_STATE_READY) {
								return true;
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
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
	 * Maps 0 to 1 and 1 to 2; other values pass through.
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

	@Override
	public int sendMultipartMessage(int smsSubId, String destAddr, String scAddr, ArrayList<?> msgParts,
			ArrayList<?> sendIntents, ArrayList<?> deliveryIntents) {
		// The class and the send method are resolved lazily and cached. getDefault is looked up on
		// every call. Errors are logged and give -1; a send gives 0.
		try {
			if (secondaryManagerClass == null)
				secondaryManagerClass = Class.forName("com.motorola.telephony.SecondarySmsManager");
			if (secondaryParams == null)
				secondaryParams = new Class[] { String.class, String.class, ArrayList.class, ArrayList.class,
						ArrayList.class };
			if (sendMessageMethod == null)
				sendMessageMethod = secondaryManagerClass.getMethod("sendMultipartTextMessage",
						secondaryParams);
			Class[] paramsTmp;
			paramsTmp = new Class[0];
			Method defaultMethod = secondaryManagerClass.getMethod("getDefault", paramsTmp);
			Object sendmanager = defaultMethod.invoke(null);
			sendMessageMethod.invoke(sendmanager, destAddr, scAddr, msgParts,
					sendIntents, deliveryIntents);
		} catch (Exception e) {
			DebugLog.error("sendMessageMethod3:" + e);
			return -1;
		}
		return 0;
	}
}
