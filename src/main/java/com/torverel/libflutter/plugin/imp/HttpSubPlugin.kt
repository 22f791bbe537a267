/*
 * Lets the Dart side send a JSON POST through SgHttp and get back the status, headers and body.
 * postJson gathers the url, headers, body and timeout from the argument map. It sends the request
 * on an IO coroutine bound to the current activity's lifecycle, then replies on the main thread.
 */
package com.torverel.libflutter.plugin.imp

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quarano.sghttp.SgHttp
import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpSubPlugin : SubPlugin() {

    override fun getGroup(): String {
        return "http"
    }

    override fun handle(param: SubPluginParam) {
        when (param.method) {
            "postJson" -> {
                postJson(param)
            }
            else -> {
                param.result.notImplemented()
            }

        }
    }

    private fun postJson(param: SubPluginParam) {
        var url = ""
        val headers = HashMap<String, String>()
        var body = ""
        // Used when the arguments carry no timeOut.
        var timeOut = 30
        if (param.arguments != null && param.arguments is Map<*, *>) {
            (param.arguments as Map<*, *>)["url"]?.let {
                url = it.toString()
            }
            (param.arguments as Map<*, *>)["headers"]?.let {
                if (it !is Map<*, *>) {
                    return@let
                }
                // Entries whose key or value is not a String are dropped rather than converted.
                for (entry in it.entries) {
                    if (!(entry.key is String && entry.value is String)) {
                        continue
                    }
                    headers[entry.key as String] = entry.value as String
                }
            }
            (param.arguments as Map<*, *>)["body"]?.let {
                body = it.toString()
            }
            (param.arguments as Map<*, *>)["timeOut"]?.let {
                timeOut = it as Int
            }
        }
        // An empty url is answered with a bare success map, without isSuccess or httpCode.
        if (url.isEmpty()){
            param.result.success(successMap())
            return
        }

        // With no activity the request is not sent and the caller is answered as for a failed one.
        val activity = param.activityBinding?.activity
            ?: return param.result.success(successMap(hashMapOf("isSuccess" to false, "httpCode" to 0)))
        // The cast requires the activity to be a LifecycleOwner. lifecycleScope is cancelled when
        // the activity is destroyed, so a request still running at that point never replies.
        val coroutineScope: CoroutineScope = (activity as LifecycleOwner).lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            // SgHttp logging is switched off for this request and back on afterwards. It is a
            // shared setting, so it also affects other calls in flight.
            SgHttp.setShowLog(false)
            val result = SgHttp.postJson {
                this.url = url
                this.headers = headers
                this.timeOut = timeOut
                this.jsonString = body
            }
            SgHttp.setShowLog(true)
            // The reply is sent from the main thread, where Flutter expects method-channel
            // results.
            withContext(Dispatchers.Main) {
                param.result.success(
                    successMap(
                        hashMapOf(
                            "isSuccess" to result.isSuccess,
                            "httpCode" to result.httpCode,
                            "headers" to result.headerMap,
                            "body" to result.bodyString
                        )
                    )
                )
            }
        }
    }
}
