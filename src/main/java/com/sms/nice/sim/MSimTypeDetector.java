package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.sms.nice.multisim.BaseSimDetector;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Same as MSimDetector2 apart from its ITelephonyMSim import, and the "xt685" key override in
 * initMmsKeys.
 */
public class MSimTypeDetector extends BaseSimDetector {
	private Object smsManager = null;
	private Object telephonyManager = null;
	private ITelephonyMSim telephonyStub = null;
	private Class<?> secondaryManagerClass;
	private Class<?> secondaryParams[];
	private Method sendMessageMethod;

	@Override
	protected Object getTelephonyStub(int simSlotPos) {
		return getMsimTelephonyStub(simSlotPos);
	}

	@Override
	public SimInfo detectSim(Context context, boolean forceReDetect) {
		SimInfo baseDetectResult = super.detectSim(context, forceReDetect);
		// The result is rejected only when getSubscriberId(int) does not exist on the manager.
		if (baseDetectResult != null) {
			try {
				ReflectionUtils.invokeWithArgs(getMsimTelephonyManager(0), "getSubscriberId", new Object[] { 0 });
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
	public String getSubscriberIdForSlot(int simSlotPos, Context context) {
		Object manager = getMsimTelephonyManager(simSlotPos);
		String result = null;
		try {
			result = (String) ReflectionUtils.invokeWithArgs(manager, "getSubscriberId", new Object[] { simSlotPos });
		} catch (Throwable e) {
			Object[] tip = { tag, "getIMSI", simSlotPos, e };
		}
		return result;
	}

	protected ITelephonyMSim getMsimTelephonyStub(int simSlotPos) {
		// The stub is cached once found. A failed lookup leaves it null, so it is tried again
		// later.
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
	protected Object getMsimTelephonyManager(int simSlotPos) {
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
	public String getSimOperatorForSlot(int simSlotPos) {
		Object manager = getMsimTelephonyManager(simSlotPos);
		String result;
		try {
			result = (String) ReflectionUtils.invokeWithArgs(manager, "getSimOperator", new Object[] { simSlotPos });
		} catch (Exception e) {
			return super.getSimOperatorForSlot(simSlotPos);
		}
		return result;
	}

	@Override
	protected Object getMsimSmsManager(int simSlotPos) {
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
	protected void initMmsKeys() {
		slotKey = "subslotcard";
		simKey = "sub_id";
		subIdKey = "sub_id";
		slot0Fallback = "0";
		slot0Alt = "0";
		slot0Value = "0";
		slot1Fallback = "1";
		slot1Alt = "1";
		slot1Value = "1";
		String model = TelephonyHelper.getModel();
		// The override runs after the defaults, so only the slot key changes on this model.
		if (model != null && model.toLowerCase().indexOf("xt685") > -1) {
			this.slotKey = "simtype";
		}
	}

	@Override
	public boolean isSimReadyAt(int slotPos) {
		Object manager = getMsimTelephonyManager(slotPos);
		if (manager != null)
			try {
				int state = (Integer) ReflectionUtils.invokeWithArgs(manager, "getSimState", new Object[] { slotPos });
				return (state == TelephonyManager.SIM_STATE_READY);
			} catch (Throwable ex) {
				Object[] tip = { tag, "isSimStateIsReady", slotPos, ex };
			}
		return false;
	}

	@Override
	public int sendMultipartViaSecondary(int smsSubId, String destAddr, String scAddr, ArrayList<?> msgParts, ArrayList<?> sendIntents,
			ArrayList<?> deliveryIntents) {
		try {
			// Same lazy, cached secondary-send path as the other detectors. Errors are logged and
			// the method always returns 0.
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
			sendMessageMethod.invoke(sendmanager, destAddr, scAddr, msgParts, sendIntents, deliveryIntents);
		} catch (Exception e) {
			DebugLog.error("sendMessageMethod3:" + e);
		}
		return 0;
	}

	@Override
	public String getSimIdKey() {
		return "sim_id";
	}

	@Override
	public int getSimIdForSms(SmsMessage sms) {
		return 0;
	}

	@Override
	public String getSubscriberIdOverride() {
		return null;
	}

	@Override
	public int mapSlotIndex(Context context, int simPos) {
		int newPos = simPos;
		if (simPos == 0) {
			newPos = 1;
		} else if (simPos == 1) {
			newPos = 2;
		}
		return newPos;
	}
}
