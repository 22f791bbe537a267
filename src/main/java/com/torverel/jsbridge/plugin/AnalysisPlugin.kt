/*
 * Routes "analysis" bridge calls from the web page to the analytics SDK. The track action parses
 * the JSON arguments into an event name and a properties object and records them. The flush action
 * forwards a flush request. Unknown actions return "".
 */
package com.torverel.jsbridge.plugin

import com.torverel.jsbridge.JsPlugin
import com.torverel.jsbridge.JsPluginParam
import com.torverel.sgutil.AppLog
import com.torverel.sungrowanalytics.SgDataAnalytics
import org.json.JSONObject

class AnalysisPlugin : JsPlugin {
    override fun getGroup(): String = "analysis"
    override fun handle(param: JsPluginParam): String {
        val action = param.action
        return when (action) {
            "track" -> track(param)
            "flush" -> flush()
            else -> ""
        }
    }

    private fun track(param: JsPluginParam): String {
        try {
            val obj = JSONObject(param.arguments)
            val eventName = obj.optString("event")
            // optJSONObject gives null when properties is absent or not an object, and optString
            // gives an empty event name when event is missing; both are still passed to track.
            val properties = obj.optJSONObject("properties")
            AppLog.append("track eventName = $eventName", true)
            AppLog.append("track properties = $properties", true)
            SgDataAnalytics.track(eventName, properties);
            return "true"
        } catch (e: Exception) {
            // A malformed arguments string or an exception from logging or tracking ends up here
            // and is reported to the page as "false".
            e.printStackTrace()
        }
        return "false"
    }

    private fun flush(): String {
        SgDataAnalytics.flush()
        return "true"
    }
}
