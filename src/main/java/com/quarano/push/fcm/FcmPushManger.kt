/*
 * Holds the current FCM registration token and sets up Firebase once, in the main process only.
 * init calls AppAliPushManger.createNotificationChannel, then starts an asynchronous token fetch
 * whose listener later writes fcmMessageToken, then calls register. register returns false when it
 * has already passed its checks or when isMainProcess is false. Otherwise it builds
 * FirebaseOptions from the sender id and application id and initializes FirebaseApp, logging any
 * throwable instead of rethrowing it. AppFcmService.onNewToken also writes fcmMessageToken, and
 * getToken returns an empty string until one of these writers has run.
 */
package com.quarano.push.fcm

import android.app.ActivityManager
import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.quarano.push.aliyun.AppAliPushManger
import com.torverel.sgutil.AppLog

/**
 * Fcm 推送管理类
 */
object FcmPushManger {

    /**
     * This is set before initializeApp runs, so any later register call returns false whatever the
     * outcome of initialization.
     */
    private var isRegistered = false

    internal var fcmMessageToken = ""

    fun getToken(): String {
        return fcmMessageToken
    }

    /**
     * 初始化推送服务
     * 创建通知通道
     * 初始化Fcm推送服务
     *  @param context application 上下文对象
     * @param sendId  从 Firebase 控制台中的 google-services.json获取
     * @param applicationId 从 Firebase 控制台中的 google-services.json获取
     */
    fun init(context: Context, sendId: String, applicationId: String) {
        // Fcm推送初始化
        //创建android 8.0 通道
        AppAliPushManger.createNotificationChannel(context)

        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                AppLog.append("Fetching FCM registration token failed ; ${task.exception}")
                // On failure the stored token keeps its previous value.
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result
            AppLog.append("FcmCloudPushManger token = $token")

            fcmMessageToken = token

        })

        register(context, sendId, applicationId)
    }

    /**
     * 注册 Fcm
     *
     * @param context
     * @param sendId 发送者 ID
     */
    private fun register(context: Context, sendId: String, applicationId: String): Boolean {
        if (isRegistered) {
            return false
        }

        //Fcm SDK初始化和相关服务应该在主进程执行即可
        if (!isMainProcess(context)) {
            return false
        }
        isRegistered = true

        val builder = FirebaseOptions.Builder()
        builder.setGcmSenderId(sendId)
        builder.setApplicationId(applicationId)
        val gcmOptions: FirebaseOptions = builder.build()
        try {
            FirebaseApp.initializeApp(context.applicationContext, gcmOptions)!!
        } catch (throwable: Throwable) {
            AppLog.append("FirebaseApp.initializeApp fail, throwable = $throwable")
        }
        return true
    }

    /**
     * 判断是否属于主进程
     *
     * @param context
     * @return
     */
    private fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val myPid = android.os.Process.myPid()
        // The process with this pid is the main one only when its name equals the package name
        // exactly, so a ':'-suffixed process yields false. If no running process matches, the
        // result is false.
        for (info in am.runningAppProcesses) {
            if (info.pid == myPid) {
                return context.packageName == info.processName
            }
        }
        return false
    }
}
