// Stand-in for the HMS scan kit's com.huawei.hms.hmsscankit.OnResultCallback (not served here).
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
