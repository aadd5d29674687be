/*
 * Dual-SIM support built on per-slot system services: slot 0 uses "phone" and "isms", and higher
 * slots use "phone2" and "isms2". The two telephony managers are fetched once into an array, while
 * ITelephony and ISms binders are fetched again on each call. Sending goes through a static
 * sendMultipartTextMessageGemini method resolved once in the constructor. The other queries use
 * no-argument methods on the slot's own manager, so no slot number is passed to them.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.util.Log;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class GeminiSimInfo extends BaseSimDetector {
   private final String implName = "CommonDualSimW2";
   private Object[] simManagers = null;
   /**
    * Set by the constructor, and stays null if the class or method cannot be found.
    */
   private Class<?> mtkSmsClass;
   private Class<?>[] mtkParamTypes;
   private Method sendMethod;

   @Override
   protected Object getSimManager(int simPos) {
      return this.getITelephonyForSim(simPos);
   }

   @Override
   public Object getIccSmsService(int simPos) {
      return this.getIsmsService(simPos);
   }

   public GeminiSimInfo() {
      try {
         this.mtkSmsClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
         // The order must match the argument array built in sendMultipartMessage, with the slot as
         // an int in fourth place.
         this.mtkParamTypes = new Class[]{String.class, String.class, ArrayList.class, Integer.TYPE, ArrayList.class, ArrayList.class};
         this.sendMethod = this.mtkSmsClass.getMethod("sendMultipartTextMessageGemini", this.mtkParamTypes);
      } catch (ClassNotFoundException ex) {
         ex.printStackTrace();
      } catch (NoSuchMethodException ex) {
         ex.printStackTrace();
      }

   }

   private Object[] getMtkSimManagers() {
      try {
         // The array is created before the lookups. If one lookup throws, the array keeps a null
         // entry and is never looked up again.
         if(this.simManagers == null) {
            this.simManagers = new Object[2];
            this.simManagers[0] = TelephonyHelper.appContext.getSystemService("phone");
            this.simManagers[1] = TelephonyHelper.appContext.getSystemService("phone2");
         }
      } catch (Throwable ex) {
         ex.printStackTrace();
      }

      return this.simManagers;
   }

   @Override
   public String getSubscriberId(int simPos, Context ctx) {
      String imsi = null;
      Object tm = this.getPhoneService(simPos);

      try {
         imsi = (String)ReflectionUtils.invokeNoArgs(tm, "getSubscriberId");
      } catch (Throwable ex) {
         ex.printStackTrace();
      }

      return imsi;
   }

   protected ITelephony getITelephonyForSim(int simPos) {
      ITelephony phone = null;
      // Slot 0 uses the helper's default telephony and slot 1 uses the "phone2" binder. Any other
      // value, or a failure for slot 1, logs a warning and returns null.
      if(simPos == 0) {
         phone = TelephonyHelper.getTelephony();
      } else {
         if(simPos == 1) {
            try {
               String name = "phone2";
               IBinder binder = ServiceManagerProxy.getService(name);
               phone = ITelephony.Stub.asInterface(binder);
               return phone;
            } catch (Exception ex) {
            }
         }

         Log.w("DaulSim", "CommonDualSimW2 + getITelephonyMSim is null");
      }

      return phone;
   }

   @Override
   protected Object getPhoneService(int simPos) {
      Object[] mTelephonyManager = this.getMtkSimManagers();
      if(mTelephonyManager != null) {
         // Any slot above 0 maps to the second manager, and 0 or a negative value maps to the
         // first.
         Object manager = simPos > 0?mTelephonyManager[1]:mTelephonyManager[0];
         return manager;
      } else {
         Object[] args = new Object[]{"CommonDualSimW2", "getMSimTelephonyManager null,simPos=" + simPos};
         return null;
      }
   }

   public ISms getIsmsService(int simPos) {
      String serviceName;
      IBinder binder;
      ISms smsService = null;
      // Any slot above 0 maps to isms2, so slots 1 and 2 share it.
      if(simPos > 0) {
         serviceName = "isms2";
      } else {
         serviceName = "isms";
      }

      try {
         binder = ServiceManagerProxy.getService(serviceName);
         smsService = ISms.Stub.asInterface(binder);
      } catch (Exception ex) {
      }

      return smsService;
   }

   @Override
   protected void initConfig() {
      String slot = "slot";
      // The call log uses sim_id while messages and MMS use a slot column, all with the values "1"
      // and "2".
      this.callLogExtraField = "sim_id";
      this.msgExtraField = slot;
      this.mmsExtraField = slot;
      String zero = "1";
      String one = "2";
      this.msgNetwork1 = zero;
      this.mmsNetwork1 = zero;
      this.callNetwork1 = zero;
      this.msgNetwork2 = one;
      this.mmsNetwork2 = one;
      this.callNetwork2 = one;
   }

   @Override
   public boolean isSimSlotUsable(int simPos) {
      Object tm = this.getPhoneService(simPos);
      boolean ready = false;

      try {
         // No slot argument is passed because the manager already belongs to the slot. A state of
         // 5, the SIM_STATE_READY value, counts as usable.
         int state = ((Integer)ReflectionUtils.invokeNoArgs(tm, "getSimState")).intValue();
         ready = state == 5;
      } catch (Throwable ex) {
         ex.printStackTrace();
      }

      return ready;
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
      return simPos == 0?1:(simPos == 1?2:simPos);
   }

   @Override
   public int sendMultipartMessage(int simPos, String scAddr, String destAddr, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
      // simPos is passed unchanged as the fourth argument; for example, slot 1 sends with 1.
      Object[] args = new Object[]{scAddr, destAddr, parts, Integer.valueOf(simPos), sentIntents, deliveryIntents};
      DebugLog.debug("mtk_send_message:" + simPos);

      try {
         // Static invocation; a null sendMethod or failed call is caught, and -1 is returned.
         this.sendMethod.invoke((Object)null, args);
      } catch (Exception ex) {
         return -1;
      }

      // Returns 0 once the call returns without throwing.
      return 0;
   }
}
