/*
 * Routes Flutter calls in the "util" group to log writing and flushing, image compression and
 * location lookups, and answers each one through param.result wrapped by successMap. Compression
 * and location need the activity from activityBinding. Compression runs on the IO dispatcher
 * inside the activity's lifecycleScope and sends its answer back on the main thread. Logging and
 * flushing answer at once.
 */
package com.torverel.libflutter.plugin.imp

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam
import com.torverel.location.LocationUtil
import com.torverel.sgutil.AppLog
import com.torverel.sgutil.AppPhotoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 处理Flutter侧Handle util子事件的类
 */
class UtilSubPlugin : SubPlugin() {

    override fun getGroup() = "util"

    /**
     * 处理事件
     */
    override fun handle(param: SubPluginParam) {
        // Dispatch is by exact method name, and any other name is answered with notImplemented.
        when (param.method) {
            "getLocation" -> getLocation(param)
            "log" -> log(param)
            "getLocationAccuracy" -> getLocationAccuracy(param)
            "logAppenderFlush" -> logAppenderFlush(param)
            "compressImage" -> compressImage(param)
            else -> param.result.notImplemented()
        }
    }

    /**
     * 把flutter侧的日志，写到sgutil的日志文件
     */
    private fun log(param: SubPluginParam) {
        // The reply goes out before the append, so the Flutter side does not wait for the log
        // write.
        param.result.success(successMap())
        // String concatenation turns null arguments into the text "null" instead of failing.
        AppLog.append("flutter -- " + param.arguments, true)
    }

    private fun logAppenderFlush(param: SubPluginParam) {
        AppLog.appenderFlush()
        // Here the reply comes only after appenderFlush returns, so Flutter can await the flush.
        param.result.success(successMap())
    }

    private fun compressImage(param: SubPluginParam) {
        val images = mutableListOf<String>()
        param.arguments.let {
            if (it is Map<*, *>) {
                // Non-map arguments, or a map without "images", leave the list empty.
                images.addAll((it as Map<String, Any>)["images"] as List<String>? ?: emptyList())
            }
        }
        // An empty request is answered with list null rather than an empty list.
        if (images.isEmpty()) {
            param.result.success(successMap(hashMapOf("list" to null)))
            return
        }
        // Without an activity nothing is compressed and the list is answered null.
        val activity = param.activityBinding?.activity
            ?: return param.result.success(successMap(hashMapOf("list" to null)))
        (activity as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            val compressedList = mutableListOf<HashMap<String, Any>>()
            images.forEach {
                val compressedPath = AppPhotoUtil.compress(activity.application, it)
                // Every entry is marked success true, and the list keeps the input order, so two
                // input paths give two maps in the same order.
                compressedList.add(hashMapOf("compressedPath" to compressedPath, "success" to true))
            }
            // MethodChannel results must be delivered on the platform thread, so the reply
            // switches back to Main.
            withContext(Dispatchers.Main) {
                param.result.success(successMap(hashMapOf("list" to compressedList)))
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getLocation(param: SubPluginParam) {
        // A missing binding or activity is answered with a null location.
        val activity = param.activityBinding?.activity
            ?: return param.result.success(successMap(hashMapOf("location" to null)))
        // The callback answers either a null location or a map holding only latitude and
        // longitude.
        LocationUtil.getLocation(activity) { location ->
            if (location == null) {
                param.result.success(successMap(hashMapOf("location" to null)))
            } else {
                val latitude = location.latitude
                val longitude = location.longitude
                param.result.success(successMap(hashMapOf("location" to mapOf("latitude" to latitude, "longitude" to longitude))))
            }
        }
    }

    /**
     * 获取地址精度
     */
    @SuppressLint("MissingPermission")
    private fun getLocationAccuracy(param: SubPluginParam) {
        val activityBinding = param.activityBinding ?: return
        val activity = activityBinding.activity ?: return
        val accuracy = LocationUtil.getLocationAccuracy(activity)
        // The enum's ordinal is sent as an int, so reordering that enum changes the numbers
        // Flutter receives.
        param.result.success(successMap(hashMapOf("accuracy" to accuracy.ordinal)))
    }
}
