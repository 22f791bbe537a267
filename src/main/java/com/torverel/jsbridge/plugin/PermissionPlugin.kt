/*
 * Answers permission queries from web page JavaScript: handle sends each action name to a helper,
 * and every helper replies later. It does this by posting to the web view and passing a JSON
 * string to callBack2Js under the request id. Check actions read the current grant state through
 * ContextCompat. Request actions hand the dialog flow to PermissionX on the web view's activity
 * and report its outcome. The album actions reply with true without asking the system.
 */
package com.torverel.jsbridge.plugin

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.permissionx.guolindev.PermissionX
import com.torverel.jsbridge.JsPlugin
import com.torverel.jsbridge.JsPluginParam
import org.json.JSONObject

/**
 * Javascript handles the phone's permission-related methods
 *
 */
class PermissionPlugin : JsPlugin {
    override fun getGroup(): String {
        return "permission"
    }

    /**
     * Always returns an empty string, since results go back through callBack2Js; an action name
     * not listed here gets no callback at all.
     */
    override fun handle(param: JsPluginParam): String? {
        val action = param.action
        when (action) {
            "hasAlbumPermission"-> hasAlbumPermission(param)
            "requestAlbumPermission" -> requestAlbumPermission(param)
            "hasFineLocationPermission" -> hasFineLocationPermission(param)
            "requestFineLocationPermission" -> requestFineLocationPermission(param)
            "hasCoarseLocationPermission" -> hasCoarseLocationPermission(param)
            "requestCoarseLocationPermission" -> requestCoarseLocationPermission(param)
            "hasCameraPermission" -> hasCameraPermission(param)
            "requestCameraPermission" -> requestCameraPermission(param)
        }

        return ""
    }

    private fun hasCameraPermission(jsPluginParam: JsPluginParam) {
        hasPermission(Manifest.permission.CAMERA, jsPluginParam)
    }

    /**
     * Replies with result true without checking any permission, so the page always sees album
     * access as available.
     */
    private fun hasAlbumPermission(jsPluginParam: JsPluginParam) {
        jsPluginParam.jsWebView.post {
            val code = JSONObject().put("code", 200)
                .put("result", true)
                .toString()

            jsPluginParam.jsWebView.callBack2Js(jsPluginParam.id, code)
        }
    }

    private fun hasFineLocationPermission(jsPluginParam: JsPluginParam) {
        hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, jsPluginParam)
    }

    private fun hasCoarseLocationPermission(jsPluginParam: JsPluginParam) {
        hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, jsPluginParam)
    }

    private fun requestCameraPermission(jsPluginParam: JsPluginParam) {
        requestPermission(Manifest.permission.CAMERA, jsPluginParam)
    }

    private fun requestAlbumPermission(jsPluginParam: JsPluginParam) {
        jsPluginParam.jsWebView.post {
            val code = JSONObject().put("code", 200)
                .put("granted", true)
                .toString()

            jsPluginParam.jsWebView.callBack2Js(jsPluginParam.id, code)
        }
    }

    /**
     * Requests fine and coarse location together and reports each grant on its own; a user who
     * allows only approximate location yields fineLocationGranted false and coarseLocationGranted
     * true.
     */
    private fun requestFineLocationPermission(jsPluginParam: JsPluginParam) {
        jsPluginParam.jsWebView.post {
            PermissionX.init(jsPluginParam.jsWebView.activity!!)
                .permissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .request { allGranted, grantedList, deniedList ->
                    val code = JSONObject().put("code", 200)
                        .put("fineLocationGranted", grantedList?.contains(Manifest.permission.ACCESS_FINE_LOCATION) == true)
                        .put("coarseLocationGranted", grantedList?.contains((Manifest.permission.ACCESS_COARSE_LOCATION)) == true)
                        .toString()

                    jsPluginParam.jsWebView.callBack2Js(jsPluginParam.id, code)
                }
        }
    }

    private fun requestCoarseLocationPermission(jsPluginParam: JsPluginParam) {
        requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, jsPluginParam)
    }

    /**
     * Reads the grant state on the calling thread, and only the reply is posted to the web view.
     */
    private fun hasPermission(permission: String, jsPluginParam: JsPluginParam) {
        val activity = jsPluginParam.jsWebView.activity
        // Counts as granted when there is no activity or the permission name is empty; for
        // example, a null activity gives result true for CAMERA without any system check.
        val result =  activity == null ||
                permission.isEmpty() ||
                ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) == PackageManager.PERMISSION_GRANTED

        jsPluginParam.jsWebView.post {
            val code = JSONObject().put("code", 200)
                .put("result", result)
                .toString()

            jsPluginParam.jsWebView.callBack2Js(jsPluginParam.id, code)
        }
    }

    /**
     * Runs through the web view's post because PermissionX needs the activity to show its dialog;
     * allGranted covers the single permission asked, so granted is true only when the user allowed
     * it.
     */
    private fun requestPermission(permission: String, jsPluginParam: JsPluginParam) {
        jsPluginParam.jsWebView.post {
            PermissionX.init(jsPluginParam.jsWebView.activity!!)
                .permissions(permission)
                .request { allGranted, grantedList, deniedList ->
                    val code = JSONObject().put("code", 200)
                        .put("granted", allGranted)
                        .toString()

                    jsPluginParam.jsWebView.callBack2Js(jsPluginParam.id, code)
                }
        }
    }
}
