/*
 * Receives Aliyun push SDK callbacks for notifications and messages, and mostly just records them.
 * Notification arrivals go to both Logcat and AppLog, opened notifications go only to AppLog, and
 * messages, removals and in-app receipts go only to Logcat. The one callback with a side effect is
 * a click on a notification without an action, which opens AppPushActivity.
 */
package com.quarano.push.aliyun

import android.content.Context
import android.util.Log

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.torverel.activity.AppPushActivity
import com.torverel.sgutil.AppLog

class AliPushReceiver : MessageReceiver() {

    companion object {
        const val TAG = "AliPushReceiver"
    }

    /**
     * 推送通知的回调方法
     *
     * @param title
     * @param summary
     */
    override fun onNotification(context: Context?, title: String, summary: String, extraMap: Map<String, String>?) {
        // 处理推送通知
        Log.i(TAG, "收到一条推送通知 ： $title, summary:$summary,额外信息：$extraMap")
        AppLog.append("收到一条推送通知 ： $title, summary:$summary,额外信息：$extraMap")
    }

    /**
     * 推送消息的回调方法
     *
     * @param context
     */
    override fun onMessage(context: Context?, cPushMessage: CPushMessage) {
        Log.i(TAG, "收到一条推送消息 ： " + cPushMessage.title + ", content:" + cPushMessage.content)
    }

    /**
     * 从通知栏打开通知的扩展处理
     *
     * @param title
     * @param summary
     * @param extraMap
     */
    override fun onNotificationOpened(context: Context?, title: String, summary: String, extraMap: String) {
        // Openings are recorded only in AppLog, with true as the second argument, the same flag
        // the push manager uses for its init results; nothing is launched.
        AppLog.append("onNotificationOpened --  : $title : $summary : $extraMap" , true)
    }

    /**
     * 通知删除回调
     *
     * @param messageId
     */
    override fun onNotificationRemoved(context: Context?, messageId: String) {
        Log.i(TAG, "onNotificationRemoved ： $messageId")
    }

    /**
     * 当无动作通知点击时触发
     *
     * @param title
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String, summary: String, extraMap: String) {
        Log.i(TAG, "onNotificationClickedWithNoAction ：  : $title : $summary : $extraMap")

        // The SDK may pass a null context; in that case the click is logged but no activity
        // starts.
        context?.let {
            AppPushActivity.launch(it)
        }
    }

    /**
     * 通知接收时触发
     *
     * @param title
     * @param summary
     * @param extraMap
     * @param openType
     * @param openActivity
     * @param openUrl
     */
    override fun onNotificationReceivedInApp(context: Context?, title: String, summary: String, extraMap: Map<String, String>,
                                             openType: Int, openActivity: String, openUrl: String) {
        // extraMap is non-null here, unlike in onNotification, so it prints directly; openType,
        // openActivity and openUrl are logged but not acted on.
        Log.i(TAG, "onNotificationReceivedInApp ：  : $title : $summary" + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl)
    }
}
