/*
 * Receives method-channel calls from the Dart side for the analytics group, picks a handler by
 * method name and forwards the arguments to SgDataAnalytics. Each handler reads its inputs from a
 * Map of arguments. When a key or the whole map is absent, the handler falls back to an empty
 * string or null. It then replies through param.result.success with successMap.
 */
package com.torverel.libflutter.plugin.imp

import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam
import com.torverel.sgutil.AppLog
import com.torverel.sungrowanalytics.SgDataAnalytics
import org.json.JSONObject

/**
 * Routes calls from the Dart side whose group is "analysis"; an unknown method name is answered
 * notImplemented.
 */
class AnalysisSubPlugin : SubPlugin() {

    override fun getGroup(): String {
        return "analysis"
    }

    override fun handle(param: SubPluginParam) {
        when (param.method) {
            "getDistinctId" -> {
                getDistinctId(param)
            }
            "flush" -> {
                flush(param)
            }
            "track" -> {
                track(param)
            }
            "setServerUrl" -> {
                setServerUrl(param)
            }
            "afterLogin" -> {
                afterLogin(param)
            }
            else -> {
                param.result.notImplemented()
            }
        }
    }

    /**
     * The event is sent even when its inputs are missing. The name becomes an empty string.
     * Properties stay null when the key is absent or not a map, because that cast throws inside
     * the try and the exception is only printed.
     */
    private fun track(param: SubPluginParam) {
        var eventName = ""
        var properties: JSONObject? = null
        if (param.arguments != null && param.arguments is Map<*, *>) {
            eventName = (param.arguments as Map<*, *>)["event"]?.toString() ?: ""
            try {
                properties = JSONObject((param.arguments as Map<*, *>)["properties"] as Map<*, *>)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        AppLog.append("track的eventName：$eventName", true)
        AppLog.append("track的参数为：$properties", true)
        SgDataAnalytics.track(eventName, properties)
        param.result.success(successMap())
    }

    private fun getDistinctId(param: SubPluginParam) {
        val distinctId = SgDataAnalytics.getDistinctId()
        // A null id is replaced by an empty string, so the map holds only non-null values.
        val data = mapOf<String, Any>("distinctId" to (distinctId ?: ""))
        param.result.success(successMap(data))
    }

    private fun flush(param: SubPluginParam) {
        SgDataAnalytics.flush()
        param.result.success(successMap())
    }

    private fun afterLogin(param: SubPluginParam) {
        var userId = ""
        if (param.arguments != null && param.arguments is Map<*, *>) {
            userId = (param.arguments as Map<*, *>)["userId"]?.toString() ?: ""
        }
        // This uses the application context, so it and setServerUrl work without an attached
        // activity.
        SgDataAnalytics.afterLogin(param.flutterBinding.applicationContext, userId)
        param.result.success(successMap())
    }

    private fun setServerUrl(param: SubPluginParam) {
        var url = ""
        if (param.arguments != null && param.arguments is Map<*, *>) {
            url = (param.arguments as Map<*, *>)["url"]?.toString() ?: ""
        }

        // An absent url key still reaches changeUrl, as an empty string.
        SgDataAnalytics.changeUrl(param.flutterBinding.applicationContext, url)
        param.result.success(successMap())
    }
}
