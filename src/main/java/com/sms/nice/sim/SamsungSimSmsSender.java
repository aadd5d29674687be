/*
 * Supplies a dual-SIM detector backend that caches per-slot MultiSimTelephonyManager objects and
 * picks binder stubs by slot. The constructor decides between plain and slot-taking subscriber-id
 * calls. Sending depends on the slot. Slot 0 uses the platform SmsManager directly. Any other slot
 * first sets a default subscription through a static MultiSimManager method, then sends through a
 * seven-argument SmsManager overload, then sets the default back to 0.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsManager;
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

public class SamsungSimSmsSender extends BaseSimDetector {

	/**
	 * Set only by the constructor. When true, subscriber ids come from getSubscriberIdDs(slot)
	 * instead of the per-slot manager's plain call.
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
	 * The first getTelephonyManager call caches both managers, so the remaining comparisons reuse
	 * them. Slot-taking lookups are chosen when either manager is null or both slots map to one
	 * object.
	 */
	public SamsungSimSmsSender() {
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
	 * Slot 0 or below reads SIM1 and any higher slot reads SIM2. A missing class or constant is
	 * logged and returns null.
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
	 * A reflective failure on the getSubscriberIdDs path is logged and returns null. Otherwise the
	 * cached manager for the slot answers directly.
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
	 * Index 1 selects "phone2", and any other index selects "phone".
	 */
	protected ITelephony getITelephony(int idx) {
		if (idx == 1) {
			return ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
		} else {
			return ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
		}
	}

	/**
	 * Holds the managers for slots 0 and 1, created on the first getTelephonyManager call.
	 */
	private TelephonyManager[] telephonyManagers = null;

	/**
	 * The array exists before the two lookups run, so a throwing lookup leaves null entries that
	 * are never looked up again. Indexes of 2 or more return null; idx must not be negative.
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
	 * Slot 0 maps to "isms" and every other value to "ism2". A lookup failure is swallowed and
	 * returns null.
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
		// All three extra fields start as "sim_id", with networks "0" and "1". Only the message
		// and MMS fields can change after the provider check.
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
	 * Reports every slot as usable without querying the device.
	 */
	@Override
	public boolean isSimSlotUsable(int simIdx) {

		return true;
	}

	@Override
	public int sendMultipartMessage(int slot, String phoneAddr, String centerAddr, ArrayList contentSms,
			ArrayList pendingIntentSend, ArrayList pendingIntentRecv) {

		// Returns 0, or -1 when either path throws.
		try {
			// Slot 0 sends with the plain five-argument call and leaves the default subscription
			// untouched.
			if(slot == 0){
				SmsManager.getDefault().sendMultipartTextMessage(phoneAddr, centerAddr, contentSms, pendingIntentSend, pendingIntentRecv);
			}
			else{
				// Switch the default subscription for sending, then switch it back
				Class<?> clzSecSubId = Class.forName("com.samsung.android.telephony.MultiSimManager");
				// The second parameter type is the boxed Long, so only a method declared with Long
				// matches. The (long) slot cast below is autoboxed to fit it.
				Method setDefSubId = clzSecSubId.getMethod("setDefaultSubId", new Class[] {int.class, Long.class});
				
				// Static call with 2 and the slot as a Long, e.g. slot 1 passes (2, 1L).
				setDefSubId.invoke(null, new Object[]{2, (long) slot});
				
				Class<?> clzSecSms = Class.forName("android.telephony.SmsManager");
				Method getDefMth = clzSecSms.getMethod("getDefault");
				
				Object _smsManager = getDefMth.invoke(null);
				
				Class[] paramsType = new Class[] {
						String.class,
						String.class,
						ArrayList.class,
						ArrayList.class,
						ArrayList.class,
						String.class,
						int.class
				};
				
				// This overload takes a String and an int after the three lists. The call passes
				// an empty string and the slot.
				Method sendSMSMdh = clzSecSms.getMethod("sendMultipartTextMessage", paramsType);
				sendSMSMdh.invoke(_smsManager, new Object[] {phoneAddr, 
						centerAddr, 
						contentSms, 
						pendingIntentSend, 
						pendingIntentRecv, 
						"",
						slot
				});
				
				// Resets the default with the same first argument and 0L. This line runs only
				// after the send above has returned without throwing.
				setDefSubId.invoke(null, new Object[]{2, 0L});
			}
		} catch (Exception e) {
			// Covers both paths, including a missing class or method on the reflective one.
			return -1;
		}
		return 0;
	}

	@Override
	public String getSimIdColumn() {
		return "sim_id";
	}

	/**
	 * Always returns slot 0, whatever the message.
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
	 * Turns the zero-based slot into a one-based index: 0 becomes 1 and 1 becomes 2. Other values,
	 * such as 3, pass through unchanged.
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
