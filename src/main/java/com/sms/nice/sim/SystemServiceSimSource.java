/*
 * Supplies a dual-SIM detector backend that takes per-slot TelephonyManager objects from the
 * context's "phone1" and "phone2" system services, and binder stubs from slot-named services.
 * Subscriber id and SIM readiness are read directly from the slot's manager without reflection.
 * Sending uses an extended SmsManager overload, found by reflection, that takes the slot as its
 * last argument.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.log.Logger;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SystemServiceSimSource extends BaseSimDetector {

	@Override
	protected Object getSimManager(int subActiveIdx) {
		return getITelephony(subActiveIdx);
	}

	@Override
	protected Object getPhoneService(int subActiveIdx) {
		return this.getTelephonyManager(subActiveIdx);
	}

	@Override
	public Object getIccSmsService(int subActiveIdx) {
		return getSmsService(subActiveIdx);
	}

	/**
	 * Any exception is logged and returns null. This includes a null manager for a slot whose
	 * service is absent.
	 */
	@Override
	public String getSubscriberId(int subActiveIdx, Context appContext) {
		TelephonyManager tem = null;
		try {
			tem = getTelephonyManager(subActiveIdx);
			return tem.getSubscriberId();
		} catch (Exception e) {
			Logger.logInfo(tag, e.getMessage());
		}

		return null;
	}

	/**
	 * Index 1 uses "phone2" and any other index uses "phone1".
	 */
	protected ITelephony getITelephony(int idx) {
		if (idx == 1) {
			return ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
		} else {
			return ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone1"));
		}
	}

	/**
	 * Managers for slots 0 and 1, fetched from system services on the first getTelephonyManager
	 * call.
	 */
	private TelephonyManager[] telephonyManagers = null;

	/**
	 * The first call fills both entries from TelephonyHelper.appContext and returns from inside
	 * the try block. If that throws, the error is logged and the allocated array keeps null
	 * entries that are never fetched again. Later calls use the final expression, which returns
	 * null for indexes of 2 or more.
	 */
	protected TelephonyManager getTelephonyManager(int idx){
		if(telephonyManagers == null){
			try {
				telephonyManagers = new TelephonyManager[2];
				telephonyManagers[0] = (TelephonyManager) TelephonyHelper.appContext.getSystemService("phone1");
				telephonyManagers[1] = (TelephonyManager) TelephonyHelper.appContext.getSystemService("phone2");
				if ((this.telephonyManagers == null) || (telephonyManagers.length <= idx)) {
					return null;
				}
				return telephonyManagers[idx];
			} catch (Exception e) {
				Logger.logInfo(tag, e.getMessage());
			}
		}
		
		return (telephonyManagers != null && telephonyManagers.length > idx) ? telephonyManagers[idx] : null;
	}

	/**
	 * Slot 1 maps to "isms2" and any other value maps to "isms".
	 */
	public ISms getSmsService(int subActiveIdx) {
		return (subActiveIdx == 1) ? ISms.Stub.asInterface(ServiceManagerProxy
				.getService("isms2")) : ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
	}

	@Override
	protected void initConfig() {
		// Uses "sim_id" for all three extra fields and "0"/"1" for the two networks, with no
		// provider check.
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
	 * A slot counts as usable only when its manager exists and reports SIM_STATE_READY.
	 */
	@Override
	public boolean isSimSlotUsable(int simIdx) {
		TelephonyManager tem = getTelephonyManager(simIdx);
		return tem != null && tem.getSimState() == TelephonyManager.SIM_STATE_READY;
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
	 * Maps 0 to 1 and 1 to 2. Other values, e.g. -1, come back unchanged.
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
	public int sendMultipartMessage(int slot, String phoneAddr, String centerAddr, ArrayList<?> contentSms,
			ArrayList<?> pendingIntentSend, ArrayList<?> pendingIntentRecv) {

		try {
			// The seven-parameter overload is looked up on the runtime class of this default
			// instance, so it must be declared there with exactly these types.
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
