/*
 * Reports to the Flutter side whether the device is on Wi-Fi, on a mobile network or on neither,
 * both when asked and through pushed change notifications. Attaching to the engine wraps the
 * system ConnectivityManager in a Connectivity. It then registers a default-network callback on
 * API 24 and up, or a broadcast receiver on older releases, and detaching uses the same version
 * check to remove whichever was registered. Both listener paths end in sendEvent, which reduces
 * the type list with parse4Result and invokes "networkState.changeNotification" on the main
 * thread.
 */
package com.torverel.libflutter.plugin.imp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam
import com.torverel.sgutil.connectivity.Connectivity

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

class NetWorkStateSubPlugin : SubPlugin() {

    /**
     * Also prefixes the pushed method name, so notifications arrive as
     * "networkState.changeNotification".
     */
    override fun getGroup() = "networkState"

    /**
     * Used only below API 24, where the receiver path is taken.
     */
    private val CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"

    /**
     * Posts channel calls from connectivity callback threads onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by startListening; it stays null when no context was given, and getState then answers
     * "wwan".
     */
    private var mConnectivity: Connectivity? = null
    private var mReceiver: BroadcastReceiver? = null
    private var mNetworkCallback: ConnectivityManager.NetworkCallback? = null

    override fun handle(param: SubPluginParam) {
        when (param.method) {
            "getState" -> getState(param)
            else -> param.result.notImplemented()
        }
    }

    override fun onAttachedToEngine(context: Context?, methodChannel: MethodChannel?) {
        super.onAttachedToEngine(context, methodChannel)
        startListening(context)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Mirrors the check in startListening, so only the listener that was actually registered
        // is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mNetworkCallback?.let {
                mConnectivity?.connectivityManager?.unregisterNetworkCallback(it)
            }
        } else {
            // Any exception from unregisterReceiver is ignored, so detaching does not fail on it.
            try {
                mReceiver?.let {
                    binding.applicationContext.unregisterReceiver(it)
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun startListening(context: Context?) {
        if (context == null) return
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        mConnectivity = Connectivity(connectivityManager)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mNetworkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Reports the capabilities of the network that just became available, not a
                    // fresh query of the overall state.
                    sendEvent(mConnectivity?.getCapabilitiesFromNetwork(network))
                }

                override fun onLost(network: Network) {
                    // The state is read 500 ms later on the main thread; sendEvent then posts with
                    // no further delay.
                    mainHandler.postDelayed({ sendEvent(mConnectivity?.networkTypes) }, 500)
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                }
            }
            connectivityManager.registerDefaultNetworkCallback(mNetworkCallback!!)
        } else {
            mReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Every broadcast re-reads the whole state; the intent is not inspected.
                    sendEvent(mConnectivity?.networkTypes)
                }
            }
            context.registerReceiver(mReceiver, IntentFilter(CONNECTIVITY_ACTION))
        }
    }

    /**
     * A null list becomes empty, which yields "none". Callers in this class rely on the default
     * delay of 0, so the post runs on the next main-loop turn.
     */
    private fun sendEvent(networkTypes: List<String>?, delayMillis: Long = 0) {
        val result = parse4Result(networkTypes ?: ArrayList())
        mainHandler.postDelayed({
            mMethodChannel?.invokeMethod("${getGroup()}.changeNotification", result)
        }, delayMillis)
    }

    private fun getState(param: SubPluginParam) {
        mConnectivity?.let {
            val result = parse4Result(it.networkTypes)
            param.result.success(successMap(result))
        } ?: run {
            param.result.success(successMap(hashMapOf("networkStatus" to "wwan")))
        }
    }

    /**
     * "wifi" wins over "wwan", so ["wwan", "wifi"] gives "wifi". An empty list, or one holding
     * neither, gives "none".
     */
    private fun parse4Result(list: List<String>): Map<String, Any> {
        val netWorkType = when {
            list.contains("wifi") -> "wifi"
            list.contains("wwan") -> "wwan"
            else -> "none"
        }
        return hashMapOf("networkStatus" to netWorkType)
    }
}
