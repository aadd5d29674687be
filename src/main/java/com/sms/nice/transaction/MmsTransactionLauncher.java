/*
 * Starts an MMS TransactionService that lives in another package, addressed by explicit class
 * name. The stock messaging app's service is tried first and a second package's service is the
 * fallback. Success is recorded in process-wide static flags, which the start methods set to true.
 */
package com.sms.nice.transaction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sms.nice.telephony.DebugLog;

/**
 * 消息传输事务辅助启动类，用于启动TransactionService。<br>
 *
 */
public class MmsTransactionLauncher {

  private static boolean serviceStarted = false;
  private static boolean legacyStarted = false;

  public static boolean isServiceStarted() {
    return serviceStarted;
  }

  public static void setServiceStarted(boolean started) {
    serviceStarted = started;
  }

  public static boolean isLegacyStarted() {
    return legacyStarted;
  }

  public static void setLegacyStarted(boolean started) {
    legacyStarted = started;
  }

  private static Intent buildMmsIntent() {
    Intent intent = new Intent();
    intent.setClassName("com.android.mms"
        , "com.android.mms.transaction.TransactionService");
    return intent;
  }

  private static Intent buildBlurIntent() {
    Intent intent = new Intent();
    intent.setClassName("com.motorola.blur.conversations"
            , "com.motorola.blur.conversations.transaction.TransactionService");
    return intent;
  }

  /**
   * 启动下载传输。
   *
   * @param context
   * @param uri
   * @return 是否启动成功
   */
  public static boolean startDownload(Context context, Uri uri, int subId) {
      Intent intent = buildMmsIntent();
      // uri must be non-null. Its string form goes into the "uri" extra, and "type" is 1 on both
      // attempts.
      String mmsUri = uri.toString();
      intent.putExtra("uri",mmsUri);
      intent.putExtra("type", 1);
      try {
          ComponentName componentName = context.startService(intent);
          // A null ComponentName means no such service was found, so the fallback service is tried
          // with the same extras. A SecurityException from either start lands in the catch below,
          // which tries the fallback once more.
          if (componentName == null){
              intent = buildBlurIntent();
              intent.putExtra("uri",mmsUri);
              intent.putExtra("type", 1);
              componentName = context.startService(intent);
              if(componentName==null){
                return false;
              }

          }
      } catch (SecurityException securityException) {
          try{
              intent = buildBlurIntent();
              intent.putExtra("uri",mmsUri);
              intent.putExtra("type", 1);
              ComponentName componentName = context.startService(intent);
              DebugLog.warn("mmsDownload-componentName:" + componentName);
              if (componentName != null) {
                  setServiceStarted(true);
                  return true;
              }
          }  catch (Exception e) {
              return false;
          }
          return false;
      }
      setServiceStarted(true);
      return true;
  }

  /**
   * 启动TransactionService，不附带下载参数。
   *
   * @param context
   * @return 是否启动成功。
   */
  public static boolean startLegacyDownload(Context context) {
    // Uses the same two-service order but with no extras. A SecurityException from either start
    // gives false and leaves legacyStarted unchanged.
    Intent intent = buildMmsIntent();
    try{
      if(context.startService(intent) == null) {
          if(context.startService(buildBlurIntent()) == null) {
              return false;
          }
      }
    }catch (SecurityException securityException){
        return false;
    }
      setLegacyStarted(true);
    return true;
  }
}
