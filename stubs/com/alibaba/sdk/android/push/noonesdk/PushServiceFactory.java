// Stand-in for Aliyun push's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory (see CloudPushService).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service = new CloudPushService(null);

    public static void init(Context context, String appKey, String appSecret) {
        service = new CloudPushService(appKey);
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
