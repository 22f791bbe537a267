/*
 * Sets up the Aliyun push channel once per process. It creates the notification channel,
 * initializes the SDK with the key and secret, fetches the cloud push service, sets its small icon
 * and registers it, logging the outcome. The service is kept in a field so getDeviceId can read
 * the id later, which needs init to have run.
 */
package com.quarano.push.aliyun

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.quarano.R
import com.torverel.sgutil.AppLog

object AppAliPushManger {

    private val TAG = "AppAliPushManger"
    private var isRegistered = false
    private var pushService: CloudPushService? = null

    fun init(context: Context, appKey: String, appSecret: String) {

        if (isRegistered){
            return
        }
        // Set before any setup, so later calls return at once even with other keys, and a failure
        // further down still blocks retries.
        isRegistered = true

        // 创建通知的Channel
        createNotificationChannel(context)
        // 配置AppKey, AppSecret
        PushServiceFactory.init(context, appKey, appSecret)

        pushService = PushServiceFactory.getCloudPushService() // 获取推送服务
        pushService?.setNotificationSmallIcon(R.drawable.ic_notification_small)

        AppLog.append("阿里云通道初始化 pushService.register")
        // 注册推送服务
        pushService?.register(context, object : CommonCallback {
            override fun onSuccess(response: String?) {
                AppLog.append("init cloudChannel success", true)
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                AppLog.append("init cloudChannel failed " +
                        "-- errorcode:$errorCode" + " " +
                        "-- errorMessage:$errorMessage", true)
            }
        })

        val deviceId = pushService?.deviceId
        AppLog.append("AppAliPushManger initCloudChannel: deviceId:$deviceId", true)
    }

    fun getDeviceId(): String {
        // Before init, pushService is null, and Kotlin's nullable toString returns the text "null"
        // instead of throwing.
        return pushService?.deviceId.toString()
    }

    fun createNotificationChannel(context: Context) {
        // 只有在Android 8.0（API级别26）及更高版本（包括Android 11）上才需要设置通知通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // 通知通道的唯一标识符
            val CHANNEL_ID = context.getString(R.string.default_notification_channel_id)
            val CHANNEL_NAME = context.getString(R.string.default_notification_channel_name)

            // Id and name come from string resources; the channel uses high importance, with
            // lights on and vibration off.
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(true);
            channel.lightColor = Color.GREEN; // 通知灯的颜色, 可自定义
            channel.enableVibration(false); //关闭震动
            manager.createNotificationChannel(channel)
        }
    }
}
