/*
 * Handles the same Aliyun push callbacks as AliPushReceiver, but through the SDK's intent-service
 * base class, with every parameter nullable. It only writes to Logcat: it never touches AppLog and
 * never launches an activity, and the click-without-action and removal callbacks are left empty.
 */
package com.quarano.push.aliyun

import android.content.Context
import android.util.Log

import com.alibaba.sdk.android.push.AliyunMessageIntentService
import com.alibaba.sdk.android.push.notification.CPushMessage

class AppALiIntentService : AliyunMessageIntentService() {
    companion object {
        const val TAG = "AppALiIntentService"
    }

    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String?, String?>?) {
        // 收到推送通知
        Log.i(TAG, "收到一条推送通知 ： $title, summary:$summary")
    }

    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        // 收到推送消息
        if (cPushMessage != null)
            // A null message is skipped instead of dereferenced, since the signature allows null
            // here.
            Log.i(TAG, "收到一条推送消息 ： " + cPushMessage.title + ", content:" + cPushMessage.content)
    }

    /**
     * Unlike AliPushReceiver, a click without an action opens nothing here.
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
    }

    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String?, String?>?, openType: Int,
                                             openActivity: String?, openUrl: String?) {
        Log.i(TAG, "onNotificationReceivedInApp ：  : $title : $summary" + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl)
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Log.i(TAG, "onNotificationOpened ：  : $title : $summary : $extraMap")
    }
}
