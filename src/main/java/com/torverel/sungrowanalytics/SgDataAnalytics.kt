/*
 * Wraps the analytics SDK's shared instance behind a singleton. initSdk has to run before the
 * other calls, because each of them goes through sharedInstance. Init runs once per process; the
 * later calls log a user in, switch the server URL, record events, flush them and read the
 * distinct id.
 */
package com.torverel.sungrowanalytics

import android.content.Context
import com.torverel.analytics.android.sdk.SAConfigOptions
import com.torverel.analytics.android.sdk.TorverelDataAPI
import org.json.JSONObject

object SgDataAnalytics {

    private var hasInit = false

    /**
     * Only the first call configures the SDK. Later calls return at once, even with a different
     * appCode or appKey.
     */
    fun initSdk(context: Context, appCode: String, appKey: String) {
        if(hasInit){
            return
        }
        // The flag is set before startWithConfigOptions runs, so if that call throws, later calls
        // will not try again.
        hasInit = true

        val configOptions = SAConfigOptions("")
        configOptions.enableDebug(false)
        configOptions.enableLog(false)
        configOptions.setAppCode(appCode)
        configOptions.setAppKey(appKey)
        // 打通 Web 与 App 间用户标识
        configOptions.enableJavaScriptBridge(true)

        TorverelDataAPI.startWithConfigOptions(context, configOptions)
    }

    fun afterLogin(context: Context, userId: String) {
        TorverelDataAPI.sharedInstance().afterLogin(userId)
    }

    fun changeUrl(context: Context, url: String) {
        // Flushing happens before the URL changes, so events already queued are sent before the
        // server is switched.
        TorverelDataAPI.sharedInstance().flushSync()
        TorverelDataAPI.sharedInstance().setServerUrl(url)
    }

    fun track(eventName: String, properties: JSONObject?) {
        TorverelDataAPI.sharedInstance().track(eventName, properties)
    }

    fun flush() {
        TorverelDataAPI.sharedInstance().flush()
    }

    fun getDistinctId(): String {
        return TorverelDataAPI.sharedInstance().distinctId
    }
}
