package com.torverel.location

import android.annotation.SuppressLint
import android.app.Activity

/**
 * Callers must check location permission first; the lint suppression assumes that check.
 */
interface LocationInterface {
    /**
     * 用于获取位置信息
     *
     * @param activity  上下文
     * @param callback  回调信息
     */
    @SuppressLint("MissingPermission")
    fun getLocation(
        activity: Activity,
        callback: LocationCallBack
    )

    /**
     * 用于释放资源
     */
    fun release()
}
