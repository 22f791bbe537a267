/*
 * Receives permission request results and answers each one with a Boolean.
 */
package com.torverel.jsbridge

interface RequestPermissionsResultListener {
    fun onRequestPermissionsResult(requestCode : Int , permissions : Array<out String> , grantResults: IntArray ) : Boolean
}
