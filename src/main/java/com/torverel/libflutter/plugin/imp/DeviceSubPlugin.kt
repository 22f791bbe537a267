/*
 * Connects the Flutter "device" method group to Android device queries, settings screens and photo
 * flows. handle routes each method name to a private handler that replies through param.result.
 * Status and info handlers reply at once, mostly wrapped by successMap. Camera and crop flows keep
 * a one-shot listener in resultListener, and the host's onActivityResult is forwarded to it.
 * Multi-photo picking instead registers a launcher in the activity's result registry, copies the
 * chosen URIs to files on an IO coroutine and replies on the main thread.
 */
package com.torverel.libflutter.plugin.imp

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quarano.MainApplication
import com.torverel.libbase.utils.WifiUtil
import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam
import com.torverel.sgutil.AppPhotoUtil
import com.torverel.sgutil.NetworkUtils
import io.flutter.plugin.common.PluginRegistry
import java.time.ZoneId
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceSubPlugin : SubPlugin() {

    /**
     * Holds at most one pending activity-result handler; a later takePhoto or crop overwrites an
     * earlier one that has not yet fired.
     */
    private var resultListener: PluginRegistry.ActivityResultListener? = null
    private var permissionsListener: PluginRegistry.RequestPermissionsResultListener? = null

    override fun getGroup() = "device"

    override fun handle(param: SubPluginParam) {
        // Names must match exactly; the channel name "getLocalTimeZone" differs in case from its
        // handler. Any name not listed is answered with notImplemented.
        when (param.method) {
            "appSetting" -> appSetting(param)
            "locationSetting" -> locationSetting(param)
            "isGpsAvailable" -> isGpsAvailable(param)
            "isNetworkPermission" -> isNetworkPermission(param)
            "isNetworkAvailable" -> isNetworkAvailable(param)
            "isWifiAvailable" -> isWifiAvailable(param)
            "isBluetoothAvailable" -> isBluetoothAvailable(param)
            "takePhoto" -> takePhoto(param)
            "chooseMultiplePhoto" -> chooseMultiplePhoto(param)

            "getLocalTimeZone" -> getLocalTimezone(param)
            "getSystemBootTime" -> getSystemBootTime(param)

            "getOsVersion" -> getOsVersion(param)
            "getSSID" -> getSSID(param)
            "getBSSID" -> getBSSID(param)
            else -> param.result.notImplemented()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true only when a listener exists and reports the result as handled; with no
        // listener it returns false so other handlers can take the result.
        return resultListener?.onActivityResult(requestCode, resultCode, data) == true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Same forwarding rule as onActivityResult: false unless a stored listener claims the
        // permission result.
        return permissionsListener?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        ) == true
    }

    /**
     * 跳转系统应用设置
     */
    private fun appSetting(param: SubPluginParam) {
        // Success is sent before the screen opens, so Dart is not told whether it started; with no
        // attached activity success is still sent and nothing opens.
        param.result.success(successMap())
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A "package" URI naming this app makes the settings action open this app's own details
        // page.
        val uri: Uri = Uri.fromParts("package", param.flutterBinding.applicationContext.packageName, null)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        param.activityBinding?.activity?.startActivity(intent)
    }

    /**
     * 跳转系统位置信息设置
     */
    private fun locationSetting(param: SubPluginParam) {
        param.result.success(successMap())
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        param.activityBinding?.activity?.startActivity(intent)
    }

    /**
     * 是否gps可用
     */
    private fun isGpsAvailable(param: SubPluginParam) {
        val context = param.flutterBinding.applicationContext
        val hasFeature: Boolean = context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        val locationManager: LocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val hasOpenedGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val hasOpenedNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Because && binds tighter than ||, GPS on gives true; no GPS hardware with the network
        // provider on also gives true; GPS hardware present but off with network on gives false.
        param.result.success(
            successMap(
                mapOf(
                    Pair(
                        "available",
                        hasOpenedGPS || !hasFeature && hasOpenedNetwork
                    )
                )
            )
        )
    }

    /**
     * 是否网络权限
     */
    private fun isNetworkPermission(param: SubPluginParam) {
        // Answers true without querying any permission.
        param.result.success(successMap(mapOf(Pair("available", true))))
    }

    /**
     * 是否网络连通
     */
    private fun isNetworkAvailable(param: SubPluginParam) {
        val result = NetworkUtils.isNetworkConnected(param.flutterBinding.applicationContext)
        param.result.success(successMap(mapOf(Pair("available", result))))
    }

    private fun getSSID(param: SubPluginParam) {
        // Builds the reply map by hand with code 200 and an empty message instead of using
        // successMap, and reads the SSID through MainApplication.application, not the binding
        // context.
        param.result.success(
            mutableMapOf(
                Pair("code", 200),
                Pair("message", ""),
                Pair("ssid", WifiUtil.getWiFiSSID(MainApplication.application)),
            )
        )
    }

    private fun getBSSID(param: SubPluginParam) {
        param.result.success(
            mutableMapOf(
                Pair("code", 200),
                Pair("message", ""),
                Pair("bssid", WifiUtil.getWifiBSSID(MainApplication.application)),
            )
        )
    }

    /**
     * 是否WIFI连通
     */
    private fun isWifiAvailable(param: SubPluginParam) {
        val result = NetworkUtils.isWifiEnabled(param.flutterBinding.applicationContext)
        param.result.success(successMap(mapOf(Pair("available", result))))
    }

    /**
     * 是否蓝牙连通
     */
    private fun isBluetoothAvailable(param: SubPluginParam) {
        val context = param.flutterBinding.applicationContext
        // The nullable cast lets a missing service or adapter report available false instead of
        // throwing.
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        val bluetoothAdapter = bluetoothManager?.adapter
        param.result.success(successMap(mutableMapOf(Pair("available", bluetoothAdapter?.isEnabled == true))))
    }

    /**
     * 获取android系统版本
     */
    private fun getOsVersion(param: SubPluginParam) {
        // Reports the integer API level, for example 33, not the release name.
        param.result.success(successMap(mapOf(Pair("version", Build.VERSION.SDK_INT))))
    }

    /**
     * 拍单张照片
     */
    private fun takePhoto(param: SubPluginParam) {
        // With no attached activity it returns without replying to Dart.
        val activity = param.activityBinding?.activity ?: return
        // photoPath is captured by the listener below and reported once the camera returns
        // RESULT_OK.
        val photoPath = AppPhotoUtil.takePhoto(activity)
        // The listener replaces any earlier one and clears itself once the photo's result arrives.
        resultListener = object : PluginRegistry.ActivityResultListener {
            override fun onActivityResult(
                requestCode: Int,
                resultCode: Int,
                data: Intent?
            ): Boolean {
                // Only the camera request code is answered; any other code is passed on by
                // returning false.
                if (requestCode != AppPhotoUtil.REQUEST_TAKE_PHOTO) {
                    return false
                }
                // Cleared before replying, so a second result with the same code reaches no
                // listener and the reply is not sent twice.
                resultListener = null
                // A cancelled or failed capture is answered with the cancel code.
                if (resultCode != Activity.RESULT_OK) {
                    param.result.success(successMap(mapOf("code" to cancelCode)))
                    return true
                }
                // The reply uses the path fixed when the capture started; the returned Intent is
                // not read.
                param.result.success(
                    mutableMapOf(
                        Pair("code", 200),
                        Pair("imagePath", photoPath),
                    )
                )
                return true
            }
        }
    }

    // Counter that keeps the activity result registry keys unique
    private val mNextLocalRequestCode = AtomicInteger()

    /**
     * 选择单张或多张照片
     */
    private fun chooseMultiplePhoto(param: SubPluginParam) {
        val args = param.arguments as? Map<*, *>
        // Defaults to 1 when arguments are not a map or have no maxCount.
        val maxCount = args?.get("maxCount") as Int? ?: 1
        // Without an attached activity nothing is picked and an empty imageList is answered.
        val activity = param.activityBinding?.activity
            ?: return param.result.success(successMap(mapOf("imageList" to mutableListOf<String>())))
        val componentActivity = activity as ComponentActivity
        // The counter makes each key distinct, such as "flutter_activity_rq#0" then "#1", so
        // overlapping picks do not collide in the registry.
        val requestKey = "flutter_activity_rq#" + mNextLocalRequestCode.getAndIncrement()
        val activityResultRegistry = componentActivity.activityResultRegistry


        // maxCount 3 allows up to three images and yields a List of Uri; 1 or less uses the single
        // picker, which yields one Uri or null.
        val contract: ActivityResultContract<PickVisualMediaRequest, *> =
            if (maxCount > 1)
                ActivityResultContracts.PickMultipleVisualMedia(maxCount)
            else
                ActivityResultContracts.PickVisualMedia()
        var activityLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
        // Registering with the registry directly, not through a lifecycle owner, works after
        // onCreate but is not removed automatically, so the callback unregisters it itself.
        activityLauncher = activityResultRegistry.register(
            requestKey,
            contract,
        ) { uri ->
            activityLauncher?.unregister()
            val uriList: MutableList<Uri> = mutableListOf()
            try {
                // The result's type depends on the contract chosen above; a cancel gives null or
                // an empty list, and both leave uriList empty.
                if (uri is List<*>) {
                    uriList.addAll(uri as List<Uri>)
                }
                if (uri is Uri) {
                    uriList.add(uri)
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
            if (uriList.isEmpty()) {
                // A cancelled or empty pick is answered as success with an empty imageList, not
                // with the cancel code.
                param.result.success(
                    mutableMapOf(
                        Pair("code", 200),
                        Pair("imageList", mutableListOf<String>()),
                    )
                )
                return@register
            }
            // Copies are made off the main thread; any URI for which photoUriToFile returns null
            // is dropped, so imageList can be shorter than the selection.
            componentActivity.lifecycleScope.launch(Dispatchers.IO) {
                val imageList: MutableList<String> = mutableListOf()
                for (u in uriList) {
                    val photoFile = AppPhotoUtil.photoUriToFile(componentActivity.application, u)
                    if (photoFile != null) {
                        imageList.add(photoFile.absolutePath)
                    }
                }
                //切换到主线程
                withContext(Dispatchers.Main) {

                    // The channel reply is made on the main thread, where Flutter expects method
                    // results.
                    param.result.success(
                        mutableMapOf(
                            Pair("code", 200),
                            Pair("imageList", imageList),
                        )
                    )
                }
            }
        }
        // Restricts the picker to images only.
        activityLauncher.launch(PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
            .build())

    }

    /**
     * 裁剪图片
     */
    private fun crop(param: SubPluginParam, photoPath: String, compress: Boolean) {
        // Like takePhoto, it returns without replying when no activity is attached.
        val activity = param.activityBinding?.activity ?: return
        val imagePath = AppPhotoUtil.cropPhoto(activity, photoPath)
        // Same one-shot pattern as takePhoto, but answering the crop request code.
        resultListener = object : PluginRegistry.ActivityResultListener {
            override fun onActivityResult(
                requestCode: Int,
                resultCode: Int,
                data: Intent?
            ): Boolean {
                if (requestCode != AppPhotoUtil.REQUEST_CROP_PHOTO) {
                    return false
                }
                resultListener = null
                if (resultCode != Activity.RESULT_OK) {
                    param.result.success(successMap(mapOf("code" to cancelCode)))
                    return true
                }
                // When compress is false the cropped file's path is returned as is.
                if (!compress) {
                    param.result.success(
                        mutableMapOf(
                            Pair("code", 200),
                            Pair("imagePath", imagePath),
                        )
                    )
                    return true
                }
                (activity as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                    val compressImagePath =
                        AppPhotoUtil.compress(activity.application, imagePath)
                    //切换到主线程
                    withContext(Dispatchers.Main) {
                        param.result.success(
                            mutableMapOf(
                                Pair("code", 200),
                                Pair("imagePath", compressImagePath),
                            )
                        )
                    }
                }
                return true
            }
        }
    }

    private fun getLocalTimezone(param: SubPluginParam) {
        // API 26 and above read the zone through java.time, older releases through TimeZone; both
        // give a zone ID such as "Europe/Berlin".
        val result: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ZoneId.systemDefault().id
        else
            TimeZone.getDefault().id

        param.result.success(successMap(mapOf(Pair("timeZone", result))))
    }

    private fun getSystemBootTime(param: SubPluginParam) {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, rather than giving
        // a wall-clock boot time; 3600000 means the device booted an hour ago.
        param.result.success(successMap(mapOf(Pair("time", SystemClock.elapsedRealtime()))))
    }
}
