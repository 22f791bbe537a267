/*
 * Handles the "wifiNearby" group: it connects to or disconnects from a network by SSID, or opens
 * the system Wi-Fi settings. Both connect and disconnect go through one WifiConnector that is kept
 * for the plugin's lifetime. Connect reads its values from a map argument with defaults and
 * answers later from the connector's callback. Disconnect and the settings call answer straight
 * away.
 */
package com.torverel.libflutter.plugin.imp

import android.content.Intent
import android.provider.Settings
import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam
import com.torverel.sgutil.WifiConnector

class WifiNearBySubPlugin : SubPlugin() {
    /**
     * One connector instance is shared by every connect and disconnect call on this plugin.
     */
    private val mWifiConnector = WifiConnector()

    override fun getGroup() = "wifiNearby"

    override fun handle(param: SubPluginParam) {
        when (param.method) {
            "connectWifi" -> connectWifi(param)
            "disconnectWifi" -> disconnectWifi(param)
            "toWifiSetting" -> toWifiSetting(param)
            else -> param.result.notImplemented()
        }
    }

    private fun toWifiSetting(param: SubPluginParam) {
        // Success is sent before anything is opened, and when there is no activity it is still
        // sent while nothing opens.
        param.result.success(successMap())
        param.activityBinding?.activity?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    private fun connectWifi(param: SubPluginParam) {
        var ssid = ""
        var password = ""
        // The default is 10 seconds, and timeoutSeconds 30 gives 30000.
        var timeoutMillis = 10 * 1000
        param.arguments.let {
            if (it is Map<*, *>) {
                val arguments = it as Map<String, Any>
                // Values are converted with toString, and missing keys keep the empty defaults.
                arguments["ssid"]?.let { ssid = it.toString() }
                arguments["password"]?.let { password = it.toString() }
                // A value that is not an Int throws ClassCastException here.
                arguments["timeoutSeconds"]?.let { timeoutMillis = (it as Int) * 1000 }
            }
        }
        val context = param.flutterBinding.applicationContext
        // The callback maps success to errorCode 0 and failure to 1.
        mWifiConnector.connectWifi(context, ssid, password, timeoutMillis) { isSuccess ->
            param.result.success(
                successMap(
                    mapOf(
                        "connected" to isSuccess,
                        "errorCode" to if (isSuccess) 0 else 1
                    )
                )
            )
        }
    }

    private fun disconnectWifi(param: SubPluginParam) {
        var ssid = ""
        param.arguments.let { if (it is Map<*, *>) ssid = (it as Map<String, Any>)["ssid"]?.toString() ?: "" }
        val context = param.flutterBinding.applicationContext
        mWifiConnector.disconnectWifi(context, ssid)
        // The reply is sent after disconnectWifi returns and always carries disconnected true.
        param.result.success(successMap(mapOf("disconnected" to true)))
    }
}
