/*
 * Dual-SIM support through MSimTelephonyManager and MSimSmsManager reached by reflection, plus an
 * ITelephonyMSim binder from "phone_msim". The two managers are looked up again on every call,
 * while the binder is kept once found. probe accepts the device only if the base probe succeeds
 * and the manager has getSubscriberId(int). Queries pass the 0-based slot. initConfig starts from
 * sub_id with "0" and "1" and may replace the first-slot value with an id read from a vendor SIM
 * info object.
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
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class MSimSimInfo extends BaseSimDetector {
   private ITelephonyMSim iTelephonyMsim = null;
   private Object msimSmsManager = null;
   private Object msimTelephonyManager = null;

   @Override
   protected Object getIccSmsService(int simPos) {
      // the manager is looked up again on every call
      if(this.msimSmsManager == null) {
      }

      try {
         // On failure, the previous field value, possibly null, is returned.
         this.msimSmsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[])null, (Class[])null);
      } catch (Throwable ex) {
         Object[] args = new Object[]{this.tag, "getmMSimSmsManager", Integer.valueOf(simPos), ex};
      }

      return this.msimSmsManager;
   }

   @Override
   protected Object getPhoneService(int simPos) {
      // Unlike getIccSmsService, a failed lookup returns null here even when an earlier call
      // stored a manager in the field.
      Object manager = null;
      // the manager is looked up again on every call
      if(this.msimTelephonyManager == null) {
      }

      try {
         this.msimTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[])null, (Class[])null);
         manager = this.msimTelephonyManager;
      } catch (Throwable ex) {
      }

      return manager;
   }

   @Override
   protected Object getSimManager(int simPos) {
      return this.getITelephonyMsim(simPos);
   }

   protected ITelephonyMSim getITelephonyMsim(int simPos) {
      // Retried on each call until a non-null binder is obtained.
      if(this.iTelephonyMsim == null) {
         try {
            IBinder binder = ServiceManagerProxy.getService("phone_msim");
            this.iTelephonyMsim = ITelephonyMSim.Stub.asInterface(binder);
         } catch (Throwable ex) {
            Object[] args = new Object[]{this.tag, "getITelephonyMSim path=", TelephonyHelper.getMsimInterfaceDescriptor(), ex};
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
         int simSlotPos = 0;
         Object mmger = this.getPhoneService(simSlotPos);

         try {
            // Only a missing method rejects the device; other failures keep the base result.
            ReflectionUtils.invokeWithArgs(mmger, "getSubscriberId", new Object[]{Integer.valueOf(simSlotPos)});
         } catch (NoSuchMethodException ex) {
            Object[] args = new Object[]{this.tag, "detect:simSlotPos", Integer.valueOf(simSlotPos), ex};
            info = null;
         } catch (Throwable ex) {
            Object[] args = new Object[]{this.tag, "detect:simSlotPos", Integer.valueOf(simSlotPos), ex};
         }

         return info;
      }
   }

   @Override
   public String getSubscriberId(int simSlotPos, Context ctx) {
      String imsi = null;
      Object tm = this.getPhoneService(simSlotPos);

      try {
         // Returns null when the manager lookup or the call fails.
         imsi = (String)ReflectionUtils.invokeWithArgs(tm, "getSubscriberId", new Object[]{Integer.valueOf(simSlotPos)});
      } catch (Throwable ex) {
         Object[] args = new Object[]{this.tag, "getIMSI", Integer.valueOf(simSlotPos), ex};
      }

      return imsi;
   }

   @Override
   protected void initConfig() {
      try {
         this.msgExtraField = "sub_id";
         this.mmsExtraField = "sub_id";
         this.callLogExtraField = "sub_id";
         // These defaults are kept if the vendor lookup below returns null.
         this.msgNetwork1 = this.callNetwork1 = this.mmsNetwork1 = "0";
         this.msgNetwork2 = this.callNetwork2 = this.mmsNetwork2 = "1";
         // Calls getSIMInfoBySlot(Context, int) for slot 0 and reads the mSimId field of the
         // result.
         Object simInfo = ReflectionUtils.invokeStaticDeclared("android.telephony.BaiduTelephonyUtils$SIMInfo", "getSIMInfoBySlot", new Object[]{TelephonyHelper.appContext, Integer.valueOf(0)}, new Class[]{Context.class, Integer.TYPE});
         if(simInfo != null) {
            Long simId = (Long)ReflectionUtils.getFieldValue(simInfo, "mSimId");
            // A null mSimId gives the string "null", since String.valueOf receives an object
            // reference.
            String simIdStr = String.valueOf(simId);
            this.msgNetwork1 = this.callNetwork1 = this.mmsNetwork1 = simIdStr;
         }
      } catch (Exception ex) {
         try {
            Object simInfo1 = ReflectionUtils.invokeStaticDeclared("android.telephony.BaiduTelephonyUtils$SIMInfo", "getSIMInfoBySlot", new Object[]{TelephonyHelper.appContext, Integer.valueOf(0)}, new Class[]{Context.class, Integer.TYPE});
            if(simInfo1 != null) {
               Long simId1 = (Long)ReflectionUtils.getFieldValue(simInfo1, "mSimId");
               String simIdStr1 = String.valueOf(simId1);
               this.msgNetwork2 = this.callNetwork2 = this.mmsNetwork2 = simIdStr1;
            }

            Object[] args = new Object[]{this.tag, "init", Integer.valueOf(0), ex};
         } catch (Throwable ex2) {
            Object[] args1 = new Object[]{this.tag, "init", Integer.valueOf(1), ex2};
         }

      }
   }

   @Override
   public boolean isSimSlotUsable(int simPos) {
      boolean ready = false;

      try {
         // Any exception is printed and leaves ready false.
         int simState = ((Integer)ReflectionUtils.invokeWithArgs(this.getPhoneService(simPos), "getSimState", new Object[]{Integer.valueOf(simPos)})).intValue();
         ready = simState == TelephonyManager.SIM_STATE_READY;
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return ready;
   }

   @Override
   public int sendMultipartMessage(int simPos, String scAddr, String destAddr, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
      return -1;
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
