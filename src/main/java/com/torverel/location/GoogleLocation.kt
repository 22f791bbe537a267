/*
 * Gets one location fix through the Play services fused provider and passes it to a
 * LocationCallBack. getLocation stores the callback and registers the shared listener for
 * high-accuracy updates on the calling thread's looper. It also schedules an error report for 1500
 * ms later. release clears the callback and unregisters the listener, so that late report is
 * dropped once the caller is done.
 */
package com.torverel.location

import android.app.Activity
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

class GoogleLocation : LocationInterface {
    private var mClient: FusedLocationProviderClient? = null
    private var mCallback: LocationCallBack? = null

    /**
     * 监听回调
     */
    val listener: LocationListener = object : LocationListener {
        // This flag is never reset, so one instance forwards only the first fix it ever receives,
        // across all getLocation calls.
        var needCalled: Boolean = true
        override fun onLocationChanged(location: Location) {
            if (needCalled){
                mCallback?.onLocationFind(location)
            }
            needCalled = false
        }
    }

    override fun getLocation(
        activity: Activity,
        callback: LocationCallBack
    ) {
        mCallback = callback
        try {
            // Requests a 1000 ms interval and runs for at most 1500 ms; a cached fix up to 10 s
            // old may be delivered.
            val request =
                LocationRequest.Builder(1000)
                    .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                    .setDurationMillis(1500)
                    .setMaxUpdateAgeMillis(10 * 1000L)
            mClient = LocationServices.getFusedLocationProviderClient(activity)
            mClient?.requestLocationUpdates(
                request.build(),
                listener,
                Looper.myLooper()
            )
            // The fused client stops silently when no fix came within the duration or the request
            // failed, so that is reported as an error once the duration is over.
            Handler(Looper.myLooper()!!).postDelayed({ mCallback?.onError() }, 1500)
        } catch (e: Exception) {
            mCallback?.onError()
            e.printStackTrace()
        }
    }

    override fun release() {
        // Cleared before unregistering, so a pending delayed onError or a late fix finds no
        // callback.
        mCallback = null
        mClient?.removeLocationUpdates(listener)
        mClient = null
    }

}
