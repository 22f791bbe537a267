/*
 * Reads the current Wi-Fi BSSID and SSID through Android system services. getWiFiSSID picks a
 * strategy by API level. Below Q it matches the connection's network id against the configured
 * networks, and falls back to the other path when none are listed. From Q on it uses
 * getTraditionWiFiSSID, which itself switches on API 27. Missing data yields an empty SSID string.
 */
package com.torverel.libbase.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * <p>Description: Android 获取wifi </p>
 *
 */
public class WifiUtil {

    /**
     * Android6.0增强安全检测机制，bssid可能被系统改成02:00:00:00:00:00，此时返回null
     */
    public static String  getWifiBSSID(Context context){

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String bssid = wifiInfo.getBSSID();
        if("02:00:00:00:00:00".equals(bssid)){
            return null;
        }else{
            return bssid;
        }
    }

    /**
     * 获取wifi的ssid
     * @param context  context
     * @return wifi的ssid,可能为空字符串
     */
    public static String getWiFiSSID(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getTraditionWiFiSSID(context);
        } else {
              return getOldWiFiSSID(context);
        }
    }

    /**
     * Returns an empty string without ACCESS_FINE_LOCATION, or when no configured network shares
     * the connection's id.
     */
    private static String getOldWiFiSSID(Context context) {
        String ssid = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    int wifiInfoId = wifiInfo.getNetworkId();
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    if (list == null || list.isEmpty()) {
                        //没有已配置的网络列表时，改用getTraditionWiFiSSID获取
                        ssid = getTraditionWiFiSSID(context);
                    } else {
                        //把wifiinfo的id拿去和所有网络的id匹配，匹配上了就是正确的ssid
                        for (int i = list.size() - 1; i >= 0; i--) {
                            // Scans from the end of the list and stops at the first match, so with
                            // duplicate ids the last entry wins.
                            int configId = list.get(i).networkId;
                            if (wifiInfoId == configId) {
                                ssid = list.get(i).SSID;
                                // Strips one pair of surrounding quotes only when something lies
                                // between them: "\"Home\"" becomes Home, while "\"\"" of length 2
                                // is kept as is.
                                if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
                                    ssid = ssid.substring(1, ssid.length() - 1);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return ssid;
    }


    private static String getTraditionWiFiSSID(Context context) {
        String ssid = "";
        //SDK 27 从当前网络信息中读取ssid，其它版本从WifiManager读取
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                // Needs a connected active network with non-null extra info; otherwise the empty
                // default is returned.
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                    // On API 27 the active network's extra info serves as the SSID with every
                    // quote removed, unlike the pre-Q path, which strips only the outer pair.
                    ssid = networkInfo.getExtraInfo().replace("\"", "");
                }
            }
        } else {
            WifiManager wmInfo = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wmInfo != null) {
                WifiInfo wifiInfo = wmInfo.getConnectionInfo();
                if (wifiInfo != null) {
                    // All double quotes are removed, including any inside the name itself.
                    ssid = wifiInfo.getSSID().replace("\"", "");
                    // <unknown ssid> is the placeholder the system returns when the SSID is hidden.
                    if ("<unknown ssid>".equals(ssid)) ssid = "";
                }
            }
        }
        return ssid;
    }

}
