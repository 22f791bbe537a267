/*
 * Forwards JavaScript calls in the "business" group to Flutter as "business.<action>"
 * method-channel calls and returns the reply to the page under the call's id. All channel and
 * callback work runs as posts on the web view. Success, error and not-implemented replies all
 * answer the page, and the last two always answer with "{}".
 */
package com.torverel.libflutter.plugin.view

import com.torverel.jsbridge.JsPlugin
import com.torverel.jsbridge.JsPluginParam
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class BusinessJsPlugin(private val channel: MethodChannel?):JsPlugin {

    override fun getGroup(): String? {
        return "business"
    }

    override fun handle(param: JsPluginParam): String {
        param.jsWebView.post {
            callFlutter(param)
        }
        // The empty string is the immediate return value; the real answer reaches the page later
        // through callBack2Js.
        return ""
    }
    private fun callFlutter(param: JsPluginParam){
        // With no channel the call is dropped and the page gets no callback.
        channel?:return
        channel.invokeMethod("business."+param.action, param.arguments,object : MethodChannel.Result{
            override fun success(result: Any?) {
                // Only a Map result is turned into JSON; null or any other type becomes "{}".
                val data = if(result is Map<*,*>){
                    JSONObject(result).toString()
                }else{
                    "{}"
                }

                param.jsWebView.post {
                    param.jsWebView.callBack2Js(param.id,data)
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                param.jsWebView.post {
                    param.jsWebView.callBack2Js(param.id,"{}")
                }
            }

            override fun notImplemented() {
                param.jsWebView.post {
                    param.jsWebView.callBack2Js(param.id,"{}")
                }
            }

        })
    }
}
