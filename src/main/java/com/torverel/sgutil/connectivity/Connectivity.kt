/*
 * Describes the active network by transport: [wifi], [wwan], both in that order, or [none] when no
 * network is active, its capabilities are unknown, or it has neither transport.
 */
package com.torverel.sgutil.connectivity

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * 网络类型："wifi"、"wwan"（蜂窝），都不是时为"none"
 */
class Connectivity(val connectivityManager: ConnectivityManager) {

    val networkTypes: List<String>
        get() = connectivityManager.activeNetwork?.let { getCapabilitiesFromNetwork(it) } ?: listOf("none")

    fun getCapabilitiesFromNetwork(network: Network): List<String> {
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        val types = mutableListOf<String>()
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) types.add("wifi")
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) types.add("wwan")
        if (types.isEmpty()) types.add("none")
        return types
    }
}
