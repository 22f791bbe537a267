/*
 * Answers two "security" calls from Flutter, both using the binding's application context and
 * replying through successMap. "registerSdk" passes the app code and key found in the nested
 * "sgDataAnalytics" map to SgDataAnalytics.initSdk. "signatureInfo" returns the string from
 * Sec.getSecStr under the key "result".
 */
package com.torverel.libflutter.plugin.imp

import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam
import com.torverel.seclib.Sec
import com.torverel.sungrowanalytics.SgDataAnalytics

class SecuritySubPlugin : SubPlugin() {

    override fun getGroup() = "security"

    override fun handle(param: SubPluginParam) {
        when (param.method) {
            "registerSdk" -> registerSdk(param)
            "signatureInfo" -> signatureInfo(param)
            else -> param.result.notImplemented()
        }
    }

    private fun registerSdk(param: SubPluginParam) {
        // Null arguments give both values as empty strings. A non-map argument, or no map under
        // "sgDataAnalytics", throws on the cast.
        val map = param.arguments?.let {
            (it as Map<*, *>)["sgDataAnalytics"] as Map<*, *>
        }
        val context = param.flutterBinding.applicationContext
        val appCode = map?.get("appCode")?.toString() ?: ""
        val appKey = map?.get("appKey")?.toString() ?: ""
        SgDataAnalytics.initSdk(context, appCode, appKey)

        param.result.success(successMap())
    }

    private fun signatureInfo(param: SubPluginParam) {
        val context = param.flutterBinding.applicationContext
        val result = Sec.getSecStr(context)
        param.result.success(successMap(buildMap { put("result", result) }))
    }
}
