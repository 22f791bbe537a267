/*
 * Serves utility calls from web page JavaScript. Logging and key-value storage answer directly
 * through the return value of handle. Image compression and location lookup reply later by passing
 * a JSON string with code 200 to callBack2Js under the request id. Both of these later replies
 * need the web view's activity, and nothing is sent when it is null.
 */
package com.torverel.jsbridge.plugin

import androidx.lifecycle.lifecycleScope
import com.torverel.jsbridge.JsPlugin
import com.torverel.jsbridge.JsPluginParam
import com.torverel.jsbridge.util.JsBridgeTools
import com.torverel.location.LocationUtil
import com.torverel.sgutil.AppLog
import com.torverel.sgutil.AppPhotoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class UtilPlugin : JsPlugin {
    override fun getGroup(): String {
        return "util"
    }

    /**
     * "log", "saveKeyValue" and "getKeyValue" answer synchronously; other actions answer later
     * through callBack2Js and return an empty string.
     */
    override fun handle(param: JsPluginParam): String? {
        val action = param.action
        val args = param.arguments
        when (action) {
            "log" -> return log(args)
            "saveKeyValue" -> return saveKeyValue(args)
            "getKeyValue" -> return getKeyValue(args)
            "compressImage" -> compressImage(param)
            "getLocation" -> getLocation(param)
        }
        return ""
    }

    /**
     * Appends the message with a JsBridge prefix to the app log and always answers "true".
     */
    private fun log(param: String?): String {
        AppLog.append("JsBridge -- $param", true)
        return "true"
    }

    private fun saveKeyValue(param: String?): String {
        return JsBridgeTools.saveWebKeyValue(param)
    }

    private fun getKeyValue(param: String?): String {
        return JsBridgeTools.getWebKeyValue(param)
    }

    /**
     * Replies with one list entry per input path, in input order; for example,
     * {"images":["a.jpg","b.jpg"]} yields two entries, each holding the compressed path and
     * success true.
     */
    private fun compressImage(jsPluginParam: JsPluginParam) {
        val paths: MutableList<String> = ArrayList()
        try {
            val array = JSONObject(jsPluginParam.arguments).getJSONArray("images")
            for (i in 0 until array.length()) {
                paths.add(array.getString(i))
            }
        } catch (e: Exception) {
            // Malformed arguments leave the path list empty
        }

        // Missing, malformed or empty image lists are answered at once with an empty list, on the
        // calling thread.
        if (paths.isEmpty()) {
            jsPluginParam.jsWebView.callBack2Js(
                jsPluginParam.id,
                JSONObject().apply {
                    put("code", 200)
                    put("list", JSONArray())
                }.toString()
            )
            return
        }

        jsPluginParam.jsWebView.activity?.run {
            // Compresses the files one after another off the main thread; the coroutine is tied to
            // the activity's lifecycle, so it stops without replying if that lifecycle ends first.
            lifecycleScope.launch(Dispatchers.IO) {
                val ret = JSONArray()
                paths.forEach {
                    val compress = AppPhotoUtil.compress(application, it)

                    ret.put(JSONObject().apply {
                        put("compressedPath", compress)
                        put("success", true)
                    })
                }

                // Switches back to the main thread before calling into the web view.
                withContext(Dispatchers.Main) {
                    jsPluginParam.jsWebView.callBack2Js(
                        jsPluginParam.id,
                        JSONObject().apply {
                            put("code", 200)
                            put("list", ret)
                        }.toString()
                    )
                }
            }
        }
    }

    private fun getLocation(jsPluginParam: JsPluginParam) {
        jsPluginParam.jsWebView.activity?.run {
            LocationUtil.getLocation(this) { location ->
                if (location == null) {
                    jsPluginParam.jsWebView.callBack2Js(
                        jsPluginParam.id,
                        JSONObject().apply {
                            put("code", 200)
                            put("location", null)
                        }.toString()
                    )
                } else {
                    jsPluginParam.jsWebView.callBack2Js(
                        jsPluginParam.id,
                        JSONObject().apply {
                            put("code", 200)
                            put("location", JSONObject().apply {
                                put("latitude", location.latitude)
                                put("longitude", location.longitude)
                            })
                        }.toString()
                    )
                }
            }
        }
    }
}
