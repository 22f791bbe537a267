/*
 * Shows a system notification for each Firebase Cloud Messaging message this service receives that
 * carries a notification part, and stores new registration tokens in FcmPushManger. onCreate
 * fetches the NotificationManager that notificationToast later posts through. onMessageReceived
 * logs every message but calls notificationToast only when a notification part exists, so
 * data-only messages are logged and not shown. notificationToast copies the message data into an
 * Intent for AppPushActivity, wraps it in a PendingIntent and builds the notification for the
 * running SDK level.
 */
package com.quarano.push.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quarano.R
import com.torverel.activity.AppPushActivity
import com.torverel.libbase.BaseApplication
import com.torverel.sgutil.AppLog

class AppFcmService : FirebaseMessagingService() {
    companion object {
        const val TAG = "AppFcmService"
    }

    private var mNotificationManager: NotificationManager? = null

    override fun onCreate() {
        super.onCreate()
        mNotificationManager =
            this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

    }

    /**
     * 前台收到推送通知
     * @param remoteMessage
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLog.append("fcm前台通知，内容：${remoteMessage.notification?.title}:通知数据:${remoteMessage.data}")
        remoteMessage.notification?.let {
            notificationToast(remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
        AppLog.append("AppFcmService  onNewToken token = $token")
        FcmPushManger.fcmMessageToken = token
    }

    /**
     * 显示通知
     *
     * @param message 通知内容
     */
    private fun notificationToast(message: RemoteMessage) {
        val title = message.notification?.title
        val content = message.notification?.body
        // The remainder is below Integer.MAX_VALUE, so toInt cannot overflow; for example
        // 3000000000 % 2147483647 = 852516353. The value is also the PendingIntent request code,
        // so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        val notificationId = (System.currentTimeMillis() % Integer.MAX_VALUE).toInt()

        // Putting the id in the data Uri keeps each Intent distinct under Intent.filterEquals.
        val uri: Uri = Uri.parse("iEnergyCharge://notification/$notificationId")

        //点击通知后动作：打开通知页面
        val intent =
            Intent(BaseApplication.getApplication(), AppPushActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("is_fcm_msg_receive", true)
        intent.data = uri
        // Each data entry becomes a String extra, and a null value is stored as an empty string.
        for ((key, value) in message.data.entries) {
            intent.putExtra(key, value ?: "")
        }
        var flag = PendingIntent.FLAG_UPDATE_CURRENT
        // From Android 12 on, a PendingIntent must declare its mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = flag or PendingIntent.FLAG_IMMUTABLE
        }
        val contentIntent: PendingIntent = PendingIntent.getActivity(
            BaseApplication.getApplication(),
            notificationId,
            intent,
            flag
        )

        val notificationBuilder: Notification.Builder
        val channelId = getString(R.string.default_notification_channel_id)
        // Android 8.0 and later need a channel id; older versions use the constructor without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationBuilder =
                Notification.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    //点击通知后动作
                    .setContentIntent(contentIntent)
                    //点击通知栏消失
                    .setAutoCancel(true)
        }else{
            notificationBuilder =
                Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    //点击通知后动作
                    .setContentIntent(contentIntent)
                    //点击通知栏消失
                    .setAutoCancel(true)
        }

        // notify with an id already in use replaces that notification, so a time-based id posts a
        // new entry.
        val notifyId = (System.currentTimeMillis() % Integer.MAX_VALUE).toInt()
        mNotificationManager?.notify(notifyId, notificationBuilder.build())
    }
}
