// Stand-in for Aliyun push's com.alibaba.sdk.android.push.CloudPushService: Aliyun push is a server that commands
// other machines and is not served here. register succeeds once PushServiceFactory.init had an app key
// and then issues a device id; before that getDeviceId is null.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private final String appKey;
    private String deviceId;
    private int notificationSmallIcon;

    public CloudPushService(String appKey) {
        this.appKey = appKey;
    }

    public void setNotificationSmallIcon(int iconId) {
        // Only stored; the real SDK uses it for notifications.
        notificationSmallIcon = iconId;
    }

    public void register(Context context, CommonCallback callback) {
        if (appKey == null || appKey.isEmpty()) {
            callback.onFailed("10001", "appKey is empty");
            return;
        }
        if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return deviceId;
    }
}
