package com.torverel.libflutter.util.location

/**
 * Permission level as read by LocationUtil.getLocationAccuracy; fine permission wins over coarse.
 */
enum class LocationAccuracyStatus {

    /**
     * Imprecise (coarse) location.
     */
    REDUCED,

    /**
     * Precise (fine) location.
     */
    PRECISE,

    /**
     * No location permission granted.
     */
    UNKNOWN
}
