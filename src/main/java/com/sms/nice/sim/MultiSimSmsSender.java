/*
 * Supplies a dual-SIM detector backend for MultiSimTelephonyManager and MultiSimSmsManager, each
 * obtained per slot through a static getDefault(int) found by reflection. The constructor looks up
 * both per-slot telephony managers once. If either is missing, or both slots return the same
 * object, subscriber-id lookups switch to getSubscriberIdDs(int). Binder stubs for phone and SMS
 * are chosen by slot from fixed service names. Sending calls the five-argument multipart method on
 * the slot's own MultiSimSmsManager.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.log.Logger;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MultiSimSmsSender extends BaseSimDetector {

	/**
	 * Set only by the constructor. When true, getSubscriberId calls getSubscriberIdDs with the
	 * slot instead of the manager's plain getSubscriberId.
	 */
	private boolean useSubscriberIdDs = false;
	private boolean hasSimIdEnum = false;

	@Override
	protected Object getSimManager(int subActiveIdx) {
		return getITelephony(subActiveIdx);
	}

	@Override
	protected Object getPhoneService(int subActiveIdx) {
		return getTelephonyManager(subActiveIdx);
	}

	@Override
	protected Object getIccSmsService(int subActiveIdx) {
		return getSmsService(subActiveIdx);
	}

	/**
	 * The first getTelephonyManager call fills the cached array, so the later calls here read
	 * those cached entries. The identity check is true when getDefault returned the same object
	 * for slot 0 and slot 1.
	 */
	public MultiSimSmsSender() {
		if (getTelephonyManager(0) == null
				|| getTelephonyManager(1) == null
				|| getTelephonyManager(0) == getTelephonyManager(1)) {
			useSubscriberIdDs = true;
		}

		if (this.getSimIdEnum(0) != null && this.getSimIdEnum(1) != null) {
			hasSimIdEnum = true;
		}
	}
	
	/**
	 * Reads SIM1 for slot 0 or below, and SIM2 for any higher slot, from PhoneConstants$SimId. If
	 * the class or constant is absent, it logs and returns null.
	 */
	private Enum getSimIdEnum(int slot) {
		try {
			if(slot <= 0){
				return (Enum) ReflectionUtils.getStaticField("com.android.internal.telephony.PhoneConstants$SimId", "SIM1");
			}
			else{
				return (Enum) ReflectionUtils.getStaticField("com.android.internal.telephony.PhoneConstants$SimId", "SIM2");
			}
		} catch (Exception e) {

			Logger.logInfo(tag, e.getMessage());
			return null;
		}
	}

	/**
	 * With useSubscriberIdDs set, the slot is passed to getSubscriberIdDs; otherwise the slot's
	 * own manager answers through getSubscriberId. A reflective failure is logged and returns
	 * null.
	 */
	@Override
	public String getSubscriberId(int subActiveIdx, Context appContext) {
		Object[] param = new Object[1];
		TelephonyManager tem = null;
		try {
			tem = this.getTelephonyManager(subActiveIdx);
			if (useSubscriberIdDs) {
				param[0] = subActiveIdx;
				return (String)ReflectionUtils.invokeWithArgs(tem, "getSubscriberIdDs", param);
			}
		} catch (Exception e) {
			Logger.logInfo(tag, e.getMessage());
			return null;
		}
		return tem.getSubscriberId();
	}

	/**
	 * Index 1 maps to the "phone2" service, and every other index, including 0, maps to "phone".
	 */
	protected ITelephony getITelephony(int idx) {
		if (idx == 1) {
			return ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
		} else {
			return ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
		}
	}

	/**
	 * Per-slot managers for slots 0 and 1, built on the first getTelephonyManager call.
	 */
	private TelephonyManager[] telephonyManagers = null;

	/**
	 * The array is allocated before the lookups. If a lookup throws, the entries not yet set stay
	 * null and are never looked up again. idx must be 0 or more, and indexes of 2 or more return
	 * null.
	 */
	protected TelephonyManager getTelephonyManager(int idx) {
		if(telephonyManagers == null){
			try {
				telephonyManagers = new TelephonyManager[2];
				telephonyManagers[0] = (TelephonyManager) ReflectionUtils.invokeStaticWithArgs(
						"android.telephony.MultiSimTelephonyManager", "getDefault",
						new Object[] { 0 });
				telephonyManagers[1] = (TelephonyManager) ReflectionUtils.invokeStaticWithArgs(
						"android.telephony.MultiSimTelephonyManager", "getDefault",
						new Object[] { 1 });
				Object[] logArgs = { tag, "getMSimTelephonyManager", telephonyManagers[0], telephonyManagers[1] };
			} catch (Exception e) {

			}
		}
		return (telephonyManagers != null && telephonyManagers.length > idx) ? telephonyManagers[idx] : null;
	}

	/**
	 * Slot 0 uses the "isms" service and any other value uses "ism2". A failing lookup returns
	 * null.
	 */
	protected ISms getSmsService(int simIdx) {
		ISms smsService = null;

		try {
			if (simIdx == 0) {
				smsService = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
			} else{
				smsService = ISms.Stub.asInterface(ServiceManagerProxy.getService("ism2"));
			}
		} catch (Exception e) {

		}
		return smsService;
	}

	@Override
	protected void initConfig() {
		// All three extra fields start as "sim_id", with "0" and "1" naming the two networks. The
		// provider check below may then override only the message and MMS fields.
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";
		callLogExtraField = "sim_id";

		msgNetwork1 = "0";
		mmsNetwork1 = "0";

		msgNetwork2 = "1";
		mmsNetwork2 = "1";

		callNetwork1 = "0";
		callNetwork2 = "1";

		// A non-zero provider check switches the message fields to "sim_slot"
		int count = ProviderUtils.hasColumn(TelephonyHelper.appContext, Uri.parse("content://sms"), "sim_id");
		if (count != 0) {
			msgExtraField = "sim_slot";
			mmsExtraField = "sim_slot";
		}
	}

	/**
	 * Reports every slot as usable without asking the device.
	 */
	@Override
	public boolean isSimSlotUsable(int simIdx) {

		return true;
	}

	@Override
	public int sendMultipartMessage(int slot, String phoneAddr, String centerAddr, ArrayList contentSms,
			ArrayList pendingIntentSend, ArrayList pendingIntentRecv) {
		// The message goes out through the MultiSimSmsManager instance for the given slot.
		// Returns 0, or -1 when it could not be sent.
		try {
			// getDefault(int) is static, so it is invoked with a null receiver and the slot as its
			// argument, e.g. slot 1 gives the second manager.
			Class<?> clzSecSms = Class.forName("android.telephony.MultiSimSmsManager");
			Method getDefMth = clzSecSms.getMethod("getDefault", int.class);
			
			Object _smsManager = getDefMth.invoke(null, slot);
			
			Class[] paramsType = new Class[] {
					String.class,
					String.class,
					ArrayList.class,
					ArrayList.class,
					ArrayList.class
			};
			// Matches only the five-argument overload. If it is missing, -1 is returned.
			Method sendSMSMdh = clzSecSms.getMethod("sendMultipartTextMessage", paramsType);
			sendSMSMdh.invoke(_smsManager, new Object[] {phoneAddr, 
					centerAddr, 
					contentSms, 
					pendingIntentSend, 
					pendingIntentRecv
			});
		} catch (Exception e) {
			// Any failure ends here, from a missing class or method to an exception thrown by the
			// send itself.
			return -1;
		}
		return 0;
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
	 * Maps 0 to 1 and 1 to 2. Any other value comes back unchanged, e.g. 7 stays 7.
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
}
