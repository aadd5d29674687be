/*
 * Dual-SIM support through per-slot TelephonyManager and SmsManager instances, obtained from
 * static getDefault(int) methods by reflection, plus ITelephony binders named "phone0" and
 * "phone1". Nothing is cached; each call looks its object up again. Failures become null or false,
 * and getSimOperatorName falls back to the base implementation. initConfig sets the phone_id and
 * phoneid columns with the values "0" and "1".
 */
package com.sms.nice.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.util.ArrayList;

public class TelephonyManagerSimInfo extends BaseSimDetector {
   @Override
   protected Object getPhoneService(int simPos) {
      return this.getTelephonyManager(simPos);
   }

   @Override
   protected Object getIccSmsService(int simPos) {
      return this.getSmsManager(simPos);
   }

   @Override
   protected Object getSimManager(int simPos) {
      return this.getITelephonyForSim(simPos);
   }

   @Override
   public String getSubscriberId(int simPos, Context ctx) {
      String imsi = null;

      try {
         // A null manager throws NullPointerException, which is caught below, so the result is
         // null.
         imsi = this.getTelephonyManager(simPos).getSubscriberId();
         return imsi;
      } catch (Exception ex) {
         return imsi;
      }
   }

   protected ITelephony getITelephonyForSim(int simPos) {
      ITelephony radio = null;

      try {
         // Slot 0 and negative values use "phone0", and any higher slot uses "phone1".
         String name = simPos > 0?"phone1":"phone0";
         IBinder binder = ServiceManagerProxy.getService(name);
         radio = ITelephony.Stub.asInterface(binder);
      } catch (Exception ex) {
      }

      return radio;
   }

   protected TelephonyManager getTelephonyManager(int simPos) {
      TelephonyManager manager = null;

      try {
         // Returns null when the getDefault(int) overload is missing or fails, since Throwable is
         // caught.
         manager = (TelephonyManager)ReflectionUtils.invokeStaticWithArgs("android.telephony.TelephonyManager", "getDefault", new Object[]{Integer.valueOf(simPos)});
      } catch (Throwable ex) {
      }

      return manager;
   }

   @Override
   public String getSimOperatorName(int simPos) {
      String simOperator = null;
      TelephonyManager tm = this.getTelephonyManager(simPos);

      try {
         // The manager is already per-slot, but the slot is still passed to getSimOperator(int).
         simOperator = (String)ReflectionUtils.invokeWithArgs(tm, "getSimOperator", new Object[]{Integer.valueOf(simPos)});
      } catch (Exception ex) {
         simOperator = super.getSimOperatorName(simPos);
      }

      return simOperator;
   }

   protected SmsManager getSmsManager(int simPos) {
      SmsManager manager = null;

      try {
         // Unlike getTelephonyManager, only Exception is caught here.
         manager = (SmsManager)ReflectionUtils.invokeStaticWithArgs("android.telephony.SmsManager", "getDefault", new Object[]{Integer.valueOf(simPos)});
      } catch (Exception ex) {
      }

      return manager;
   }

   @Override
   protected void initConfig() {
      // The call log column is phoneid while messages and MMS use phone_id.
      this.callLogExtraField = "phoneid";
      this.msgExtraField = "phone_id";
      this.mmsExtraField = "phone_id";
      String zero = "0";
      String one = "1";
      this.msgNetwork1 = zero;
      this.callNetwork1 = zero;
      this.msgNetwork2 = one;
      this.callNetwork2 = one;
      this.mmsNetwork1 = zero;
      this.mmsNetwork2 = one;
   }

   @Override
   public boolean isSimSlotUsable(int simPos) {
      TelephonyManager tm = this.getTelephonyManager(simPos);
      // Returns false when no manager is found, like the other detectors.
      return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
   }

   @Override
   public int sendMultipartMessage(int simPos, String scAddr, String destAddr, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
      return -4;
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

   @Override
   public int toSimIndex(Context ctx, int simPos) {
      // Maps 0 to 1 and 1 to 2; other values pass through unchanged.
      return simPos == 0?1:(simPos == 1?2:simPos);
   }
}
