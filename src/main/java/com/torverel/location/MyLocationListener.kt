package com.torverel.location

import android.location.Location
import androidx.core.location.LocationListenerCompat

/**
 * Funnels the single and batched callbacks into one list-based method.
 */
interface MyLocationListener : LocationListenerCompat {

    /**
     * Called when the location has changed.
     *
     * @param location The updated location
     */
    override fun onLocationChanged(location: Location) {
        onMyLocationChanged(listOf(location))
    }

    override fun onLocationChanged(locations: List<Location>) {
        onMyLocationChanged(locations)
    }

    fun onMyLocationChanged(locations: List<Location>)
}
