/*
 * Dual-SIM support through MSimTelephonyManager and MSimSmsManager, both obtained by reflective
 * static getDefault calls, plus an ITelephonyMSim binder from the "phone_msim" service. Each of
 * the three is fetched once and cached, and a null result is retried on later calls. Queries pass
 * the 0-based slot to slot-taking methods. probe accepts the device only if the base probe
 * succeeds and the manager has a getSubscriberId(int) method.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.util.ArrayList;

public class MSimFallbackSimInfo extends BaseSimDetector {
   private ITelephonyMSim iTelephonyMsim = null;
   private Object msimSmsManager = null;
   private Object msimTelephonyManager = null;

   @Override
   protected Object getSimManager(int simPos) {
      return this.getITelephonyMsim(simPos);
   }

   @Override
   protected Object getIccSmsService(int simPos) {
      if(this.msimSmsManager == null) {
         try {
            // Null argument and type arrays call the no-argument getDefault.
            this.msimSmsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[])null, (Class[])null);
         } catch (Exception ex) {
         }
      }

      return this.msimSmsManager;
   }

   @Override
   protected Object getPhoneService(int simPos) {
      if(this.msimTelephonyManager == null) {
         try {
            this.msimTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[])null, (Class[])null);
         } catch (Exception ex) {
         }
      }

      return this.msimTelephonyManager;
   }

   protected ITelephonyMSim getITelephonyMsim(int simPos) {
      // Cached after the first non-null binder; the slot argument is ignored.
      if(this.iTelephonyMsim == null) {
         try {
            IBinder phone = ServiceManagerProxy.getService("phone_msim");
            this.iTelephonyMsim = ITelephonyMSim.Stub.asInterface(phone);
         } catch (Exception ex) {
         }
      }

      return this.iTelephonyMsim;
   }

   @Override
   public SimInfo probe(Context ctx, boolean fresh) {
      SimInfo info = super.probe(ctx, fresh);
      // A null base result is returned unchanged.
      if(info == null) {
         return info;
      } else {
         try {
            int sim = 0;
            // Only a missing getSubscriberId(int) rejects the device; other exceptions keep the
            // base result.
            ReflectionUtils.invokeWithArgs(this.getPhoneService(sim), "getSubscriberId", new Object[]{Integer.valueOf(sim)});
         } catch (NoSuchMethodException ex) {
            info = null;
         } catch (Exception ex) {
         }

         return info;
      }
   }

   @Override
   public String getSubscriberId(int simPos, Context ctx) {
      String imsi = null;
      Object mmger = this.getPhoneService(simPos);

      try {
         // Returns null when the reflective call fails.
         imsi = (String)ReflectionUtils.invokeWithArgs(mmger, "getSubscriberId", new Object[]{Integer.valueOf(simPos)});
      } catch (Exception ex) {
      }

      return imsi;
   }

   @Override
   public String getSimOperatorName(int simPos) {
      String simOperator;
      Object mmger = this.getPhoneService(simPos);

      try {
         // Falls back to the base implementation on any Exception.
         simOperator = (String)ReflectionUtils.invokeWithArgs(mmger, "getSimOperator", new Object[]{Integer.valueOf(simPos)});
      } catch (Exception ex) {
         simOperator = super.getSimOperatorName(simPos);
      }

      return simOperator;
   }

   @Override
   protected void initConfig() {
      this.msgExtraField = "sub_id";
      this.mmsExtraField = "sub_id";
      this.callLogExtraField = "sub_id";
      // The chained assignment gives all three first-slot values "0" and all second-slot values
      // "1".
      this.msgNetwork1 = this.callNetwork1 = this.mmsNetwork1 = "0";
      this.msgNetwork2 = this.callNetwork2 = this.mmsNetwork2 = "1";
   }

   @Override
   public boolean isSimSlotUsable(int simPos) {
      try {
         Object manager = this.getPhoneService(simPos);
         if(manager != null) {
            // The slot is usable only for SIM_STATE_READY. A null manager or a failed call gives
            // false.
            int simState = ((Integer)ReflectionUtils.invokeWithArgs(manager, "getSimState", new Object[]{Integer.valueOf(simPos)})).intValue();
            return simState == TelephonyManager.SIM_STATE_READY;
         }
      } catch (Exception ex) {
      }

      return false;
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
      // Maps 0 to 1 and 1 to 2, and leaves other values unchanged.
      return simPos == 0?1:(simPos == 1?2:simPos);
   }
}
