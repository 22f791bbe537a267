/*
 * Joins a phone to a given Wi-Fi network and later drops it, with one path for Android 10 (Q) and
 * above and another for older versions. On Q and above a network request is built for the SSID and
 * handed to the system together with a single shared WifiNetworkCallback, which reports the
 * outcome. Older versions add a WifiConfiguration, switch to it, then poll the current SSID on the
 * main looper until it matches or time runs out. The caller's callback gets true on success and
 * false on failure or timeout.
 */
package com.torverel.sgutil

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import androidx.annotation.RequiresApi
import com.torverel.libbase.utils.WifiUtil

class WifiConnector {

    /**
     * One callback object is shared by every request on this connector, because
     * unregisterNetworkCallback must be given the same instance that was registered.
     */
    private val call = WifiNetworkCallback()

    /**
     * Chooses the path by SDK level; timeoutMs bounds the wait on both paths.
     */
    fun connectWifi(context: Context, ssid: String, password: String, timeoutMs: Int, callback: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectWifiForNew(context, ssid, password, timeoutMs, callback)
        } else {
            connectWifiForOld(context, ssid, password, timeoutMs, callback)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectWifiForNew(context: Context, ssid: String, password: String, timeoutMs: Int, callback: (Boolean) -> Unit) {
        AppLog.append("WifiConnector connectWifiForNew 开始连接", true)
        val specifier = WifiNetworkSpecifier.Builder().setSsid(ssid)
        // With an empty password no passphrase is set, so the request asks for an open network.
        if (password.isNotEmpty()) specifier.setWpa2Passphrase(password)

        val networkRequest =
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(specifier.build())
                .build()

        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Replaces any earlier pending callback, so only the latest request is notified; the shared
        // callback is unregistered first, as it may still hold an earlier request.
        disconnectWifiForNew(context)
        call.setCallBack(callback)
        // If no matching network turns up within timeoutMs, the system calls onUnavailable and the
        // caller gets false.
        connMgr.requestNetwork(networkRequest, call, timeoutMs)
    }

    @SuppressLint("NewApi")
    private fun connectWifiForOld(context: Context, ssid: String, password: String, timeoutMs: Int, callback: (Boolean) -> Unit) {
        AppLog.append("WifiConnector connectWifiForOld 开始连接", true)
        val mWifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wi-Fi is switched on first so that the network added below can be joined.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true)
        }

        val conf = WifiConfiguration()
        conf.SSID = "\"" + ssid + "\""
        if (password.isNotEmpty()) conf.preSharedKey = "\"" + password + "\""
        val netId = mWifiManager.addNetwork(conf)
        // addNetwork returns -1 when it fails; nothing is joined then, but polling still runs and
        // reports false at timeout unless the phone is already on that SSID.
        if (netId != -1) {
            mWifiManager.disconnect()
            mWifiManager.enableNetwork(netId, true)
            mWifiManager.reconnect()
        }

        // Poll the current SSID once a second until it matches or the timeout elapses
        val time = SystemClock.uptimeMillis()
        // The first check runs after one second. With timeoutMs = 5000, a check at about 5 s finds
        // elapsed time no longer under 5000 and reports false, so there are about five checks.
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val currentSsid = WifiUtil.getWiFiSSID(context.applicationContext)
                if (ssid == currentSsid) {
                    callback(true)
                } else {
                    if (SystemClock.uptimeMillis() - time < timeoutMs) {
                        sendEmptyMessageDelayed(0, 1000)
                    } else {
                        callback(false)
                    }
                }
            }
        }.sendEmptyMessageDelayed(0, 1000)
    }

    /**
     * On Q and above the ssid argument is not used; the shared request is released whatever
     * network it is on.
     */
    fun disconnectWifi(context: Context, ssid: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            disconnectWifiForNew(context)
        } else {
            disconnectWifiForOld(context, ssid)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun disconnectWifiForNew(context: Context) {
        AppLog.append("WifiConnector disconnectWifiForNew", true)
        try {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // This throws if the callback is not registered, for example on the first connect. The
            // catch block lets connectWifiForNew call this method safely before every request.
            connMgr.unregisterNetworkCallback(call)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    @SuppressLint("NewApi")
    private fun disconnectWifiForOld(context: Context, ssid: String) {
        AppLog.append("WifiConnector disconnectWifiForOld", true)
        try {
            val curSSID = WifiUtil.getWiFiSSID(context)
            // It disconnects only when the phone is on the named SSID, so an empty ssid or a
            // different current network leaves the connection alone.
            if (ssid.isNotEmpty() && curSSID == ssid) {
                val mWifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                mWifiManager.disconnect()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

}
