/*
 * Contract for bridge plugins: getGroup selects the plugin by a call's group prefix, handle
 * answers the action, and the lifecycle and result hooks do nothing by default.
 */
package com.torverel.jsbridge

import android.content.Intent
import org.json.JSONException

interface JsPlugin {

    fun getGroup() : String?

    fun onResume(){}
    fun onPause(){}

    fun onRequestPermissionsResult(requestCode : Int , permissions : Array<out String> , grantResults: IntArray){}
    fun onActivityResult(requestCode : Int , resultCode : Int , data: Intent?) {}

    @Throws(JSONException::class)
    fun handle(param : JsPluginParam) : String?

    companion object{
        const val errorCode = 500
        const val successCode = 200
    }
}
