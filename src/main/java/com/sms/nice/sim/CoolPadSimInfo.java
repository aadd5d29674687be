/*
 * Adapts the shared dual-SIM base to a handset-specific telephony layer reached by reflection.
 * Per-slot queries go through a CPTelephonyManager instance and SMS goes through a CPSmsManager
 * instance, each looked up once and cached. The vendor methods take 1-based SIM numbers, so each
 * call passes simPos + 1. probe accepts the device only when the base probe succeeds and the
 * vendor manager has getDualSubscriberId. initConfig chooses the provider columns and network
 * values that the base uses to tell the two SIMs apart.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class CoolPadSimInfo extends BaseSimDetector {
   private final String implName = "CoolPadDualSim";
   /**
    * Starts true and is cleared only by the constructor.
    */
   private boolean subIdSupported = true;
   private Object telephonyDevice = null;
   private Object cpTelephony = null;

   @Override
   protected Object getSimManager(int simPos) {
      return this.getTelephonyService(simPos);
   }

   public CoolPadSimInfo() {
      // Clears subIdSupported when msgExtraField already holds network_type, which is the value
      // initConfig picks when the SMS table reports an itemInfoid column.
      if("network_type".equals(this.msgExtraField)) {
         this.subIdSupported = false;
      }

   }

   @Override
   public SimInfo probe(Context ctx, boolean fresh) {
      SimInfo info = super.probe(ctx, fresh);
      // A null base result is passed straight back, so the vendor check runs only on a candidate.
      if(info == null) {
         return info;
      } else {
         int simSlotPos = 0;

         try {
            // Slot 0 is checked with argument 1 because the vendor call is 1-based. Only
            // NoSuchMethodException rejects the device; any other failure keeps the base result.
            Object phoneService = this.getPhoneService(simSlotPos);
            Object[] methods = new Object[]{Integer.valueOf(1)};
            ReflectionUtils.getDeclaredMethods(phoneService);
            ReflectionUtils.invokeWithArgs(phoneService, "getDualSubscriberId", methods);
         } catch (NoSuchMethodException ex) {
            info = null;
         } catch (Throwable ex) {
         }

         return info;
      }
   }

   @Override
   public String getSubscriberId(int simPos, Context ctx) {
      String imsi = null;
      Object telephony = this.getPhoneService(simPos);

      try {
         // Slot 0 maps to 1 and slot 1 maps to 2. Any failure in the call leaves the result null.
         imsi = (String)ReflectionUtils.invokeWithArgs(telephony, "getDualSubscriberId", new Object[]{Integer.valueOf(simPos + 1)});
      } catch (Throwable ex) {
      }

      return imsi;
   }

   /**
    * Ignores simPos and fetches the single "phone" binder again on each call, returning null on
    * failure.
    */
   protected ITelephony getTelephonyService(int simPos) {
      ITelephony radio = null;

      try {
         String name = "phone";
         IBinder binder = ServiceManagerProxy.getService(name);
         radio = ITelephony.Stub.asInterface(binder);
      } catch (Exception ex) {
      }

      return radio;
   }

   @Override
   protected Object getPhoneService(int simPos) {
      // A null result or a failed lookup leaves the field null, so the lookup is retried on the
      // next call.
      if(this.cpTelephony == null) {
         try {
            this.cpTelephony = ReflectionUtils.invokeStaticNoArgs("com.yulong.android.telephony.CPTelephonyManager", "getDefault");
         } catch (Throwable ex) {
         }
      }

      return this.cpTelephony;
   }

   @Override
   public String getSimOperatorName(int simPos) {
      String simOperator = null;
      Object telephony = this.getPhoneService(simPos);

      try {
         // Tries getSimOperator, then getDualSimOperator, each with the 1-based slot, and only
         // then the base implementation. Only Exception is caught here, not Error.
         simOperator = (String)ReflectionUtils.invokeWithArgs(telephony, "getSimOperator", new Object[]{Integer.valueOf(simPos + 1)});
      } catch (Exception ex) {
         try {
            simOperator = (String)ReflectionUtils.invokeWithArgs(telephony, "getDualSimOperator", new Object[]{Integer.valueOf(simPos + 1)});
         } catch (Exception ex2) {
            simOperator = super.getSimOperatorName(simPos);
         }
      }

      return simOperator;
   }

   @Override
   protected Object getIccSmsService(int simPos) {
      if(this.telephonyDevice == null) {
         try {
            this.telephonyDevice = ReflectionUtils.invokeStaticNoArgs("com.yulong.android.telephony.CPSmsManager", "getDefault");
         } catch (Throwable ex) {
         }
      }

      return this.telephonyDevice;
   }

   @Override
   protected void initConfig() {
      // Network values "1" and "2" match the 1-based numbering used by the vendor calls.
      this.callLogExtraField = "moduletype";
      this.msgExtraField = "itemInfoid";
      this.mmsExtraField = "itemInfoid";
      String zero = "1";
      String one = "2";
      this.msgNetwork1 = zero;
      this.callNetwork1 = zero;
      this.mmsNetwork1 = zero;
      this.msgNetwork2 = one;
      this.callNetwork2 = one;
      this.mmsNetwork2 = one;
      // When hasColumn returns nonzero, the message and MMS columns switch to network_type, while
      // callLogExtraField keeps moduletype.
      if(ProviderUtils.hasColumn(TelephonyHelper.appContext, Telephony.Sms.CONTENT_URI, "itemInfoid") != 0) {
         this.msgExtraField = "network_type";
         this.mmsExtraField = "network_type";
      }

   }

   @Override
   public boolean isSimSlotUsable(int simPos) {
      try {
         Object m = this.getPhoneService(simPos);
         if(m != null) {
            // The slot counts as ready only for SIM_STATE_READY. A null manager, a failed call or
            // any other state gives false.
            int simState = ((Integer)ReflectionUtils.invokeWithArgs(m, "getDualSimState", new Object[]{Integer.valueOf(simPos + 1)})).intValue();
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
      // Maps 0 to 1 and 1 to 2 and returns any other value unchanged; for example, 3 stays 3.
      return simPos == 0?1:(simPos == 1?2:simPos);
   }
}
