package com.torverel.location

import android.location.Location

/**
 * Implementations may receive calls from several sources; deduplication is left to the receiver.
 */
interface LocationCallBack {
    /**
     * 返回定位信息
     * @param location  定位点
     */
    fun onLocationFind(location: Location)

    /**
     * 定位失败
     */
    fun onError()
}
