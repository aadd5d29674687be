/*
 * Resolves the MMS connection parameters (MMSC address, proxy host and port) for one subscription
 * and records where they came from. The context constructor tries saved preferences first. If none
 * are stored, it queries a carriers table in a private SQLite file, first by APN name and then by
 * network operator code, and finally applies device carrier defaults. Each step writes the shared
 * serviceCenter, proxy and port fields, and the database readers stop reading rows once an MMSC is
 * set. apnLevel reports which source won, and the wifiOrWimax flag marks when MMS should use a
 * connected Wi-Fi or WiMAX link.
 */
package com.sms.nice.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sms.nice.telephony.DebugLog;
import com.sms.nice.util.DeviceCarrierInfo;
import com.sms.nice.util.MessageUtils;

/**
 * 接入点参数类。<br>
 *
 */
public class ApnSettings {
  private String serviceCenter;
  private String proxy;
  /**
   * -1 means no usable port; an unparsable port string in a carriers row leaves the earlier value
   * in place.
   */
  private int port = -1;
  private int subscription;
  private boolean wifiOrWimax = false;
  /**
   * Source of the settings: 0 preferences, 2 APN name match with a non-empty mmsc, 1 APN name
   * match of any row, 5 operator-code match, -1 none of these.
   */
  private int apnLevel = -1;
  private boolean ready = false;
  /**
   * The code reads these columns by index (0 type, 1 mmsc, 2 mmsproxy, 3 mmsport, 4 proxy, 5 port,
   * 6 numeric), so reordering this array changes which column each read uses.
   */
  private static final String[] APN_COLUMNS = new String[] { "type", "mmsc", "mmsproxy", "mmsport", "proxy", "port", "numeric" };
  /**
   * Operator code of the last mms row read from the carriers table.
   */
  private String numeric;

    /**
     * 读取彩信接入参数：优先使用偏好设置，否则按接入点名称或运营商代码查找接入点数据库。
     * @param context
     * @param apnName
     * @param subscription
     */
    public ApnSettings(Context context, String apnName, int subscription) {
        this.subscription = subscription;
        // Saved preferences take priority; the database and carrier-default steps run only when no
        // preferred MMSC is stored.
        boolean localPreference = loadFromPrefs(context, subscription);
        if(localPreference){
            this.apnLevel = 0;
        } else{
            // Collects "Not Found" markers from failed lookups; they are only concatenated into
            // the diagnostic string built below.
            String localCursor = "";
            boolean localProxyStr = false;
            Uri carrierUri = android.provider.Telephony.Carriers.CONTENT_URI;
            DebugLog.warn( "TransactionSetting---apnName:"+ apnName);
            if (apnName != null){
                // This lookup requires a non-empty mmsc column, so a hit gives the stronger level
                // 2.
                localProxyStr = findApnInDb(context, carrierUri, "length(mmsc)>0 and (apn=?)",
                        new String[] { apnName.trim() });
                if(!localProxyStr){
                    localCursor = localCursor + " Not Found2";
                }else {
                    this.apnLevel = 2;
                }
            }
            if(apnName != null){
                // Runs even after a level-2 hit. readApnFromCursor then stops before reading any
                // row, because serviceCenter is already non-empty, so this returns false, appends
                // " Not Found1" and apnLevel stays 2. The operator-code query below then also
                // reads no rows.
                localProxyStr = findApnInDb(context, carrierUri, "apn = ? ", new String[] { apnName.trim() });
                if(!localProxyStr){
                    localCursor = localCursor + " Not Found1";
                }else {
                    this.apnLevel = 1;
                }
            }


            // Falls back to the current network operator code (MCC+MNC) when the name lookups left
            // the flag false or no APN name was given.
            if(!localProxyStr) {
                TelephonyManager localTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (localTelephonyManager != null)
                    if (findApnInDb(context, carrierUri, "length(mmsc)>0 and (numeric=?)",
                            new String[] { String.valueOf(localTelephonyManager.getNetworkOperator()) })) {
                        this.apnLevel = 5;
                    }
            }


            // resolveServiceCenter may replace MMSC, proxy and port with carrier defaults, or
            // switch to Wi-Fi/WiMAX on Sprint, so it must run after the database lookups.
            String localMmsApnConfig = localCursor + resolveServiceCenter(context);
            if(!localMmsApnConfig.equals("") && apnName == null&&localMmsApnConfig.contains("Not Found3")){

            }
            // Only a result with a non-blank proxy is saved, together with the APN name, MMSC and
            // port.
            if(!TextUtils.isEmpty(this.getProxy())){
                //代理非空时保存该接入点彩信信息
                MessageUtils.saveMmsApn(context,apnName,this.getServiceCenter(),this.getPort());
            }
            DebugLog.info("transactionSettings:mServiceCenter:"+this.serviceCenter);
        }
    }

  /**
   * 构造函数
   *
   * @param centerString
   * @param proxyString
   * @param portInt
   * @param subscriptionInt
   * @param wifiOrWimaxBoolean 是否wifi或Wimax状态
   */
  public ApnSettings(String centerString, String proxyString, int portInt, int subscriptionInt
          , boolean wifiOrWimaxBoolean) {
    // Only the MMSC is trimmed; proxy and port are kept exactly as passed, and apnLevel stays -1.
    this.serviceCenter = (centerString != null ? centerString.trim() : null);
    this.proxy = proxyString;
    this.port = portInt;
    this.subscription = subscriptionInt;
    this.setWifiOrWimax(wifiOrWimaxBoolean);
  }

  /**
   * Queries the carriers table of telephony_new.db in the app's files directory, creating the file
   * if it is absent. Any exception, such as a missing table, is printed and yields false; the
   * cursor and the database are closed in every case.
   */
  private boolean findApnInDb(Context context, Uri uri, String selection, String[] selectionArgs) {
       boolean found = false;
      SQLiteDatabase sqLiteDatabase = null;
       Cursor cursor = null;
       try {
           String dataFile = context.getFilesDir() + "/telephony_new.db";
           sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dataFile,null);
           if(sqLiteDatabase!=null){
               cursor = sqLiteDatabase.query("carriers", null,
                       selection,selectionArgs, null, null, null);
           }

           if(cursor != null){
               found = readApnFromCursor(cursor);
               DebugLog.info("findApn:"+found);
           }
       } catch (Exception x) {
           x.printStackTrace();
       } finally {
           if (cursor != null) {
               cursor.close();
           }
           if(sqLiteDatabase!=null){
               sqLiteDatabase.close();
           }
       }

    return found;
  }

    /***************************************************************************
     * Reads Apn settings from a cursor pointed at a carriers database record. If
     * the end of the cursor is reached serviceCenter & proxy information
     * are left as they are.
     *
     * @param cursor
     */
   private boolean readApnFromCursor(Cursor cursor) {
        boolean localApnRead = false;
        boolean hasName = false;

        // Stops at the first row that leaves a non-empty MMSC, so if an earlier call already set
        // serviceCenter, no row is read at all.
        while (cursor.moveToNext() && TextUtils.isEmpty(this.serviceCenter)) {
            String apnType = cursor.getString(cursor.getColumnIndex(APN_COLUMNS[0]));
            // Only rows whose type list contains mms or *, or whose type is empty, supply
            // settings; other rows are skipped.
            if (matchesApnType(apnType, "mms")) {
                this.serviceCenter = cursor.getString(cursor
                        .getColumnIndex(APN_COLUMNS[1]));
                DebugLog.warn("getApnConfig2---mServiceCenter::"+serviceCenter);
                if (this.serviceCenter != null){
                    this.serviceCenter = this.serviceCenter.trim();
                }

                // The MMS-specific proxy and port columns are preferred; if mmsproxy is blank, the
                // generic proxy and port columns are used instead.
                this.proxy = cursor.getString(cursor.getColumnIndex(APN_COLUMNS[2]));
                this.numeric = cursor.getString(cursor.getColumnIndex(APN_COLUMNS[6]));
                if (hasProxy()) {
                    String proxyPortString = cursor.getString(cursor
                        .getColumnIndex(APN_COLUMNS[3]));
                    // hasName marks that a matching mms row was seen; it is set on every branch,
                    // so a port parse failure does not clear it.
                    hasName = true;
                    // A non-integer port leaves port unchanged, which is -1 unless an earlier row
                    // or step set it.
                    try {
                        this.port = Integer.parseInt(proxyPortString);
                    } catch (NumberFormatException e) {
                        hasName = true;
                    }
                }else {
                    this.proxy = cursor.getString(cursor.getColumnIndex(APN_COLUMNS[4]));
                    if (hasProxy()) {
                        String portString = cursor.getString(cursor.getColumnIndex(APN_COLUMNS[5]));
                        hasName = true;
                        try {
                            this.port = Integer.parseInt(portString);
                        } catch (NumberFormatException e) {
                            hasName = true;
                        }
                    } else {
                        hasName = true;
                    }
                }
            }

            if(hasName) {
                // Exceptions while dumping the row are swallowed so that a bad column read cannot
                // abort the scan.
                try{
                    logApnRow(cursor);
                }catch (Throwable e) {

                }
            }
        }

        // Success needs both a matched mms row and a non-empty MMSC. For example, a matched row
        // whose mmsc trims to empty keeps the loop going, and if no later row fills it, false is
        // returned even though proxy was set.
        if(hasName&&!TextUtils.isEmpty(this.serviceCenter)){
            localApnRead = true;
        }else if(hasName&&TextUtils.isEmpty(this.serviceCenter)){

        }
        return localApnRead;
    }

  /**
   * Builds a pipe-separated dump of the current row: the column count, then name:value for each
   * column.
   */
  private void logApnRow(Cursor cursor) {
      StringBuilder builder = new StringBuilder();
      builder.append("Saw Valid APN: " + cursor.getColumnCount() + "|");
      String[] columnNames;
      int j = (columnNames = cursor.getColumnNames()).length;
      for (int i = 0; i < j; i++) {
          String columnName = columnNames[i];
          builder.append(columnName + ":" + cursor.getString(cursor.getColumnIndex(columnName)) + "|");
      }

  }

    /**
     * Used only when the pref_key_used_mms_apn_setting switch is on and a non-empty MMSC is
     * stored. A missing port preference parses as 0, a non-numeric one becomes -1, and a missing
     * proxy becomes "". When the switch is on but no MMSC is stored, serviceCenter is left as ""
     * and false is returned.
     */
    private boolean loadFromPrefs(Context context, int subscription) {
        boolean apnFound = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences.getBoolean("pref_key_used_mms_apn_setting", false)) {
                this.serviceCenter = preferences.getString("pref_key_mmsc_mms_apn_setting", "");
                if (!TextUtils.isEmpty(this.serviceCenter)) {
                    this.proxy = preferences.getString("pref_key_proxy_mms_apn_setting", "");
                    try {
                        this.port = Integer.parseInt(preferences.getString("pref_key_port_mms_apn_setting", "0"));
                    } catch (NumberFormatException e) {
                        this.port = -1;
                    }

                    apnFound = true;
                }
            }
            return apnFound;
    }

  public String getServiceCenter() {
    return this.serviceCenter;
  }

  public String getProxy() {
    return this.proxy;
  }

  public void setProxy(String proxy) {
	  this.proxy = proxy;
  }

  public int getPort() {
    return this.port;
  }

  public void setPort(int port) {
	  this.port = port;
  }

  public int getApnLevel() {
	    return this.apnLevel;
  }
  public boolean hasProxy() {
    // Whitespace-only proxies count as absent; for example, "  " returns false.
    return (proxy != null) && (proxy.trim().length() != 0);
  }

    /**
     * An empty or null type list matches every type. Otherwise the comma-separated entries are
     * compared exactly, without trimming: "default,mms" matches mms and "*" matches anything, but
     * "default, mms" does not, because its entry is " mms".
     */
    private static boolean matchesApnType(String apnTypes, String type) {
        boolean j = true;
        if (!TextUtils.isEmpty(apnTypes)) {
            String[] types = apnTypes.split(",");
            int len = types.length;

            for (int i = 0; i < len; i++) {
                String str = types[i];
                if (str.equals(type) || str.equals("*")) {

                    return j;
                }
            }
            return false;
        }
        return j;
    }

  public int getSubscription() {
    return this.subscription;
  }

    /**
     * Returns a label used only for diagnostics. If the MMSC yields no host (null, empty, or no
     * authority part), device carrier defaults replace MMSC, proxy and port. On Sprint with Wi-Fi
     * or WiMAX connected, it then returns early with the flag set and keeps the default proxy.
     * When no defaults are applied, the Sprint-plus-connection case instead clears the proxy and
     * sets port to -1. Otherwise it returns "".
     */
    private String resolveServiceCenter(Context context) {
        String host = null;
        try {
            if(this.serviceCenter!=null)
                host = Uri.parse(this.serviceCenter).getHost();
        } catch (Exception e) {
        }
        if (host == null) {
            DeviceCarrierInfo.MmsApnConfig config = DeviceCarrierInfo.getMmsApnConfig();
            if (config != null) {
                this.serviceCenter = config.mmscUrl;
                this.proxy = config.proxyHost;
                this.port = config.proxyPort;
                if((DeviceCarrierInfo.isSprint())&&(hasConnectedNetwork(context))) {
                    setWifiOrWimax(true);
                    return "Sprint wifiOrWimax";
                }else{
                    return config.carrierName;
                }
            }
        }
        if (DeviceCarrierInfo.isSprint() && hasConnectedNetwork(context)) {
            this.proxy = null;
            this.port = -1;
            setWifiOrWimax(true);
            return "Sprint wifiOrWimax";
        }


        return "";
    }

    /**
     * True if either the Wi-Fi or the WiMAX network reports connected. Any exception while
     * querying gives false, including a null ConnectivityManager.
     */
    private boolean hasConnectedNetwork(Context context){
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((wifi != null) && (wifi.isConnected())) {
                return true;
            }
            NetworkInfo wimax = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if ((wimax != null) && (wimax.isConnected())) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return connected;

    }

  public void setWifiOrWimax(boolean enabled) {
    this.wifiOrWimax = enabled;
  }

  public boolean isWifiOrWimax() {
    return this.wifiOrWimax;
  }

  public void updateWifiOrWimax(Context context) {
    // The flag ends false only on a non-Sprint device with neither Wi-Fi nor WiMAX connected. A
    // Sprint device is marked true even without such a link, and a non-Sprint device on Wi-Fi is
    // marked true as well.
    if ((!DeviceCarrierInfo.isSprint()) && (!hasConnectedNetwork(context))) {
      setWifiOrWimax(false);
    }
    else
    {
      setWifiOrWimax(true);
    }

  }
}
