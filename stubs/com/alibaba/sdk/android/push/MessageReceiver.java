// Stand-in for Aliyun push's com.alibaba.sdk.android.push.MessageReceiver: Aliyun push is a server that commands
// other machines and is not served here. Its SDK would call these callbacks; a run calls them as the
// SDK would.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    /**
     * Empty here: broadcasts reach no callback, unlike the real receiver's dispatch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationRemoved(Context context, String messageId);

    public abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                     Map<String, String> extraMap, int openType,
                                                     String openActivity, String openUrl);
}
