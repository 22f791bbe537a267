/*
 * Chooses a push provider by the isChinaDomain flag, initialises it and reports its device
 * identifier. "initSdk" initialises AppAliPushManger with the "aliYun" key and secret when the
 * flag is true. Otherwise it initialises FcmPushManger with the "fcm" sender and application ids,
 * and on both paths it then enables Crashlytics collection. "getPushInfo" reads the same flag and
 * returns the matching provider's id with a channel number, so both calls need the same flag.
 */
package com.torverel.libflutter.plugin.imp

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quarano.push.aliyun.AppAliPushManger
import com.quarano.push.fcm.FcmPushManger
import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam

class UserSubPlugin : SubPlugin() {

    override fun getGroup() = "user"

    override fun handle(param: SubPluginParam) {
        when (param.method) {
            "getPushInfo" -> getPushInfo(param)
            "initSdk" -> initSdk(param)
            else -> param.result.notImplemented()
        }
    }

    private fun getPushInfo(param: SubPluginParam) {
        // Only a Boolean true selects AppAliPushManger. Null arguments, a missing key or any other
        // value take the FCM path.
        val isChinaDomain = param.arguments?.let {
            (it as Map<*, *>)["isChinaDomain"] == true
        } ?: false
        val pushDeviceId: String?
        val pushChannel: Int
        if (isChinaDomain) {
            pushDeviceId = AppAliPushManger.getDeviceId()
            // The channel is 1 for AppAliPushManger and 2 for FcmPushManger. A null id is passed
            // through as null.
            pushChannel = 1
        } else {
            pushDeviceId = FcmPushManger.getToken()
            pushChannel = 2
        }
        param.result.success(
            successMap(
                buildMap<String, Any?> {
                    put("pushDeviceId", pushDeviceId)
                    put("pushChannel", pushChannel)
                }
            )
        )
    }

    private fun initSdk(param: SubPluginParam) {
        var isChinaDomain = false
        var aliYun: Map<*, *>? = null
        var fcm: Map<*, *>? = null
        // When arguments are given, both "aliYun" and "fcm" must be maps, although only one is
        // used; a missing one throws on the cast.
        param.arguments?.let {
            (it as Map<*, *>).run {
                isChinaDomain = this["isChinaDomain"] == true
                aliYun = this["aliYun"] as Map<*, *>
                fcm = this["fcm"] as Map<*, *>
            }
        }

        val application = param.flutterBinding.applicationContext
        if (isChinaDomain) {
            val appKey = aliYun?.get("appKey")?.toString() ?: ""
            val appSecret = aliYun?.get("appSecret")?.toString() ?: ""
            AppAliPushManger.init(application, appKey, appSecret)
        } else {
            val sendId = fcm?.get("sendId")?.toString() ?: ""
            val applicationId = fcm?.get("applicationId")?.toString() ?: ""
            FcmPushManger.init(application, sendId, applicationId)
        }

        // Runs on both paths, after the push provider is initialised.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        param.result.success(successMap())
    }
}
