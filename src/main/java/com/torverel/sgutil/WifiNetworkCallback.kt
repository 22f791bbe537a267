/*
 * Passes the result of one network request to a caller-supplied function. connectWifiForNew sets
 * the function before each request, and the first availability, unavailability or loss event calls
 * it once and then replaces it with a no-op.
 */
package com.torverel.sgutil

import android.net.ConnectivityManager
import android.net.Network

// 创建一个网络回调类
class WifiNetworkCallback: ConnectivityManager.NetworkCallback() {

    /**
     * It starts as a no-op, so events that arrive before setCallBack is called reach nobody.
     */
    private var callback: (Boolean) -> Unit = {}

    fun setCallBack(call: (Boolean) -> Unit) {
        callback = call
    }

    override fun onAvailable(network: Network) {
        AppLog.append("WifiConnector onAvailable", true)
        callback(true)
        // After the reset, a later onLost for the same network does not report false to a caller
        // who already got true.
        callback = {}
    }

    override fun onUnavailable() {
        AppLog.append("WifiConnector onUnavailable", true)
        callback(false)
        callback = {}
    }

    override fun onLost(network: Network) {
        AppLog.append("WifiConnector onLost", true)
        callback(false)
        callback = {}
    }

}
