/*
 * Finds the device's location once by running every available source in parallel and reporting
 * through one lambda. getLocation first returns null when location providers or permissions rule
 * it out. It then builds the source list, with Play services location when available and the
 * platform LocationManager always last. Every source is started with one shared callback, and all
 * of them are released as soon as a result is decided. The first fix wins, and null is reported
 * only after every source has reported an error. getLocationAccuracy separately maps the granted
 * permission to a LocationAccuracyStatus.
 */
package com.torverel.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.torverel.libflutter.util.location.LocationAccuracyStatus

object LocationUtil {

    fun getLocation(
        activity: Activity,
        callback: (Location?) -> Unit
    ) {
        val context = activity.applicationContext
        val hasGpsFeature =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkStatus: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Example: with GPS hardware present but the GPS provider off, this returns null even if
        // network is on. Without GPS hardware, network-only location is allowed.
        if (!gpsStatus && (hasGpsFeature || !networkStatus)) {
            callback.invoke(null)
            return
        }

        val grantedFine = ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val grantedCoarse = ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Either permission is enough, so coarse-only still proceeds.
        if (grantedFine != PackageManager.PERMISSION_GRANTED && grantedCoarse != PackageManager.PERMISSION_GRANTED) {
            callback.invoke(null)
            return
        }

        val locationList: MutableList<LocationInterface> = ArrayList()

        if (isGooglePlayServicesAvailable(activity)) {
            //手机存在 GMS 服务，注册谷歌定位服务
            locationList.add(GoogleLocation())
        }

        //始终保留系统定位作为最后的兜底
        locationList.add(SystemLocation())


        val release: () -> Unit = {
            //资源回收
            for (locationInterface in locationList) {
                locationInterface.release()
            }
        }
        // All sources share this object, so needCalled lets only the first fix or the final
        // failure reach the caller, whichever source sends it.
        val locationCallBack = object : LocationCallBack {
            var needCalled = true
            var errorCount = 0

            override fun onLocationFind(location: Location) {
                if (needCalled) {
                    callback.invoke(location)
                    release.invoke()
                }
                needCalled = false

            }

            override fun onError() {
                errorCount++
                //所有定位方式都失败时才回调失败
                if (errorCount == locationList.size && needCalled) {
                    callback.invoke(null)
                    release.invoke()
                    needCalled = false
                }
            }
        }

        // Sources start in list order, and a source whose start throws calls onError at once,
        // counting toward errorCount.
        for (locationInterface in locationList) {
            locationInterface.getLocation(activity, locationCallBack)
        }
    }

    private fun isGooglePlayServicesAvailable(context: Context): Boolean {
        val googleApi = GoogleApiAvailability.getInstance()
        val result = googleApi.isGooglePlayServicesAvailable(context)
        return result == ConnectionResult.SUCCESS
    }

    fun getLocationAccuracy(activity: Activity): LocationAccuracyStatus {
        // Fine is checked first, so holding both permissions gives PRECISE.
        return if (ContextCompat.checkSelfPermission(activity.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationAccuracyStatus.PRECISE
        } else if (ContextCompat.checkSelfPermission(activity.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationAccuracyStatus.REDUCED
        }  else {
            LocationAccuracyStatus.UNKNOWN
        }
    }

}
