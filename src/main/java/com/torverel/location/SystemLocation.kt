/*
 * Gets location fixes from the platform LocationManager for a LocationCallBack. getLocation stores
 * the callback and registers the listener for updates every 700 ms with no minimum distance.
 * release clears the callback and unregisters the listener. onError is reported only when the
 * service is unavailable or registering throws.
 */
package com.torverel.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build

class SystemLocation : LocationInterface {

    private var locationManager: LocationManager? = null

    //位置回调监听
    private var mCallback: LocationCallBack? = null

    //位置回调
    private val locationListener = object : MyLocationListener {
        // MyLocationListener wraps single updates in a list, so both single and batched updates
        // arrive here. Only the first entry is forwarded.
        override fun onMyLocationChanged(locations: List<Location>) {
            val location = locations.firstOrNull()
            mCallback?.onLocationFind(location!!)
        }
    }

    @SuppressLint("MissingPermission")
    override fun getLocation(
        activity: Activity,
        callback: LocationCallBack
    ) {
        mCallback = callback
        try {
            //获取LocationManager系统服务
            locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (locationManager == null) {
                mCallback?.onError()
                return
            }

            // Below API 31, the network and GPS providers share one listener, so several fixes may
            // arrive. The caller's callback must ignore all but the first, as LocationUtil's does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                //Android 12 及以上使用融合定位提供器
                val provider = LocationManager.FUSED_PROVIDER
                locationManager?.requestLocationUpdates(
                    provider, 700, 0f, locationListener
                )
            } else {
                //同时请求网络和 GPS 定位提供器
                locationManager?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 700, 0f, locationListener
                )
                locationManager?.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 700, 0f, locationListener
                )
            }

        } catch (e: Exception) {
            mCallback?.onError()
            e.printStackTrace()
        }
    }

    override fun release() {
        mCallback = null
        locationManager?.removeUpdates(locationListener)
        locationManager = null
    }

}
