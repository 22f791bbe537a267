/*
 * Serves "device" bridge calls that need Android: taking, cropping and picking photos, checking
 * GPS and opening system settings. The settings and GPS actions answer directly from handle. The
 * photo actions return "" at once and answer later through callBack2Js, using the caller's id.
 * Capture and crop leave a one-shot listener in resultListener, which only fires if the host
 * forwards its onActivityResult here. Gallery picking registers its own launcher on the activity's
 * result registry instead. Callback payloads are JSON with code 200 on success or 500 when the
 * expected image file is absent.
 */
package com.torverel.jsbridge.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.torverel.jsbridge.ActivityResultListener
import com.torverel.jsbridge.JsPlugin
import com.torverel.jsbridge.JsPluginParam
import com.torverel.sgutil.AppPhotoUtil
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class DevicePlugin : JsPlugin {
    /**
     * Holds at most one pending capture or crop listener; starting another replaces one that has
     * not fired yet, and each listener sets this back to null on its first result.
     */
    private var resultListener: ActivityResultListener? = null
    /**
     * Gives each gallery registration a distinct registry key, e.g. flutter_activity_rq#0 and then
     * flutter_activity_rq#1, so registrations never collide.
     */
    private val mNextLocalRequestCode = AtomicInteger()

    override fun getGroup(): String = "device"

    override fun handle(param: JsPluginParam): String {
        val action = param.action
        return when (action) {
            "takePhoto" -> {
                // The page gets "" now; the real result arrives later through callBack2Js once the
                // camera returns.
                takePhoto(param)
                return ""
            }

            "isGpsAvailable" -> isGpsAvailable(param)
            "locationSetting" -> locationSetting(param)
            "appSetting" -> appSetting(param)
            "cropPhoto" -> {
                cropPhoto(param)
                return ""
            }
            "chooseMultiplePhoto" -> {
                chooseMultiplePhoto(param)
                return "";
            }

            else -> return ""
        }
    }

    /**
     *  当宿主持有的Activity 回调onActivityResult 时调用
     *
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only reaches a pending capture or crop listener, and the listener's Boolean answer is
        // ignored here.
        resultListener?.onActivityResult(requestCode, resultCode, data)
    }


    private fun takePhoto(param: JsPluginParam) {
        val activity = param.jsWebView.activity ?: return
        // The returned path is captured by the listener below so the written file can be checked
        // after the camera returns.
        val takePhotoPath = AppPhotoUtil.takePhoto(activity)
        val listener = object : ActivityResultListener {
            override fun onActivityResult(
                requestCode: Int, resultCode: Int, data: Intent?
            ): Boolean {
                // Cleared before the request code is checked, so the listener sees only the first
                // result delivered after it was set, whatever its code.
                resultListener = null
                if (requestCode != AppPhotoUtil.REQUEST_TAKE_PHOTO) return false
                // A cancelled capture returns without any callback to the page.
                if (resultCode != Activity.RESULT_OK) return false
                val imageFile = File(takePhotoPath)
                // The outcome depends on whether the file exists. A 2048-byte photo gives
                // {"code":200,"imagePath":...,"size":2048}, and a missing file gives {"code":500}.
                val jsonVal = if (imageFile.exists()) {
                    JSONObject().apply {
                        put("code", 200)
                        put("imagePath", takePhotoPath)
                        put("size", imageFile.length())
                    }.toString()
                } else {
                    JSONObject().apply {
                        put("code", 500)
                    }.toString()
                }
                param.jsWebView.callBack2Js(param.id, jsonVal)
                return true
            }
        }
        resultListener = listener;
    }

    private fun chooseMultiplePhoto(param: JsPluginParam) {
        val activity = param.jsWebView.activity ?: return
        // Stays at a single pick when the arguments are absent, are not JSON, or lack an integer
        // maxCount.
        var maxCount=1
        try {
            val obj=JSONObject(param.arguments)
            maxCount= obj.getInt("maxCount")
        }catch (e:Exception){
        }

        // Relies on the host activity being a ComponentActivity, which provides the
        // activityResultRegistry used below.
        val componentActivity = activity as ComponentActivity
        val key = "flutter_activity_rq#" + mNextLocalRequestCode.getAndIncrement()
        // A maxCount of 1 or less picks the single-item contract, which yields one Uri or null.
        // Larger values yield a List of Uri capped at maxCount.
        val activityResultContract =if(maxCount>1){
            ActivityResultContracts.PickMultipleVisualMedia(maxCount)
        }else{
            ActivityResultContracts.PickVisualMedia()
        }

        var launcher: ActivityResultLauncher<PickVisualMediaRequest>? = null
        launcher = componentActivity.activityResultRegistry.register(
            key,
            activityResultContract as ActivityResultContract<PickVisualMediaRequest, Any?>,
            ActivityResultCallback<Any?> {
                // Each registration serves only one result because the launcher unregisters itself
                // before handling it.
                launcher?.unregister()
                val uriList = arrayListOf<Uri>()
                try {
                    if(it is List<*>) {
                        uriList.addAll(it.filterIsInstance<Uri>())
                    }
                    if(it is Uri){
                        uriList.add(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A cancelled pick arrives as null or an empty list and is still reported as code
                // 200 with an empty imageList.
                if (uriList.isEmpty()) {
                    param.jsWebView.callBack2Js(param.id, JSONObject().apply {
                        put("code", 200)
                        put("imageList", JSONArray())
                    }.toString())
                    return@ActivityResultCallback
                }

                // URIs are turned into files on the IO dispatcher, and the reply is posted back on
                // Main. URIs that photoUriToFile cannot convert are left out of imageList.
                componentActivity.lifecycleScope.launch(Dispatchers.IO) {
                    val imageList=JSONArray()
                    uriList.forEach {uri->
                        val getFile=AppPhotoUtil.photoUriToFile(componentActivity.application,uri)
                        getFile?.let {
                            imageList.put( it.absolutePath)
                        }
                    }
                    withContext(Dispatchers.Main){
                        param.jsWebView.callBack2Js(param.id, JSONObject().apply {
                            put("code", 200)
                            put("imageList",  imageList)
                        }.toString())
                    }
                }


            }
        )
        // Both picker modes are limited to images only.
        val input = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        launcher.launch(input)
    }


    private fun cropPhoto(param: JsPluginParam) {
        var path = ""
        try {
            val obj = JSONObject(param.arguments)
            path = obj.optString("path", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Without a path no crop starts, and the page never receives a callback.
        if (path.isEmpty()) {
            return
        }

        val activity = param.jsWebView.activity ?: return
        val cropPhotoPath = AppPhotoUtil.cropPhoto(activity, path)
        val listener = object : ActivityResultListener {
            override fun onActivityResult(
                requestCode: Int, resultCode: Int, data: Intent?
            ): Boolean {
                resultListener = null
                // As with capture, the listener clears itself first. A cancelled crop gets no
                // callback, and otherwise the result is 200 with path and size, or 500 if the
                // output file is missing.
                if (requestCode != AppPhotoUtil.REQUEST_CROP_PHOTO) return false
                if (resultCode != Activity.RESULT_OK) return false
                val imageFile = File(cropPhotoPath)
                val jsonVal = if (imageFile.exists()) {
                    JSONObject().apply {
                        put("code", 200)
                        put("imagePath", cropPhotoPath)
                        put("size", imageFile.length())
                    }.toString()
                } else {
                    JSONObject().apply {
                        put("code", 500)
                    }.toString()
                }
                param.jsWebView.callBack2Js(param.id, jsonVal)
                return true
            }
        }
        resultListener = listener;
    }

    private fun appSetting(param: JsPluginParam): String {
        // Reports "true" even when no activity is attached and nothing is opened.
        val activity = param.jsWebView.activity ?: return "true"
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", activity.applicationContext.packageName, null)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        return "true"
    }

    private fun locationSetting(param: JsPluginParam): String {
        val activity = param.jsWebView.activity ?: return "true"
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.startActivity(intent)
        return "true"
    }

    private fun isGpsAvailable(param: JsPluginParam): String {
        val activity = param.jsWebView.activity ?: return "false"
        val locationManager =
            activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsProvider = LocationManager.GPS_PROVIDER
        // Only the GPS provider is checked, and the Boolean is returned as the text "true" or
        // "false".
        val enable = locationManager.isProviderEnabled(gpsProvider)
        return enable.toString()
    }
}
