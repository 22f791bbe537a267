/*
 * Registers a callback for Wi-Fi networks that binds the process's network traffic to each one as
 * it becomes available and drops the binding when that network is lost.
 */
package com.torverel.sgutil

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * Wi-Fi可用时把App进程绑定到该Wi-Fi网络，断开时解除绑定
 */
object WifiNetworkSet {

    fun initBindWifiProcess(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        connectivityManager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // A Wi-Fi network that comes up later replaces the current binding.
                connectivityManager.bindProcessToNetwork(network)
            }

            override fun onLost(network: Network) {
                // Losing a network other than the bound one leaves the binding alone.
                if (connectivityManager.boundNetworkForProcess == network) {
                    connectivityManager.bindProcessToNetwork(null)
                }
            }
        })
    }
}
