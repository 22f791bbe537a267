/*
 * Shows a scanning RemoteView inside a FrameLayout that Flutter embeds as a platform view, and
 * links it to Dart through a method channel for each view. Construction sets up the channel first,
 * then builds the scanner from the creation arguments, then registers with the activity lifecycle
 * so the camera follows the host screen. Scan results go out through invokeMethod. Dart calls come
 * in through onMethodCall, and each reply is wrapped by successMap with code 200. dispose
 * unregisters the observer and shuts the scanner down, after which remoteView is null and scanner
 * calls do nothing.
 */
package com.torverel.libflutter.plugin.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.platform.PlatformView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description: 扫码PlatformView
 */

internal class ScanCodeView(
    activity: ComponentActivity,
    context: Context, messenger: BinaryMessenger,
    viewId: Int, args: Any?
) : FrameLayout(context), PlatformView, MethodCallHandler, DefaultLifecycleObserver {
    /**
     * Null until initView builds the scanner and again after dispose, so every use goes through a
     * safe call.
     */
    private var remoteView: RemoteView? = null
    private lateinit var mLifecycle: Lifecycle
    private var mActivity: ComponentActivity? = null
    private lateinit var mChannel: MethodChannel

    /**
     * The channel must exist before the scanner is built, because its result callback calls
     * onScanResult, which reads the lateinit mChannel.
     */
    init {
        mActivity = activity
        initChannel(messenger, viewId)
        initView(activity, args)
        // 添加生命周期管理
        initLife(activity)
    }

    private fun initLife(activity: ComponentActivity) {
        mLifecycle = activity.lifecycle
        activity.lifecycle.addObserver(this)
    }

    /**
     * The view id is part of the name, so each platform view instance has its own channel, and the
     * Dart side must build the same name with the same id.
     */
    private fun initChannel(messenger: BinaryMessenger, viewId: Int) {
        mChannel = MethodChannel(
            messenger,
            "flutter.iec.scanKitView/channel/$viewId"
        )
        mChannel.setMethodCallHandler(this)
    }

    override fun getView(): View {
        return this
    }

    override fun dispose() {
        // 移除生命周期监听
        mLifecycle.removeObserver(this@ScanCodeView)
        // Shuts down in reverse of the start order: pause, then stop, then destroy.
        remoteView?.onPause()
        remoteView?.onStop()
        remoteView?.onDestroy()
        remoteView = null
        // 置空
        mActivity = null
    }

    private fun initView(activity: ComponentActivity, args: Any?) {
        // The arguments must be a map with "boundingBox", a list of four ints in left, top, right,
        // bottom order; for example, [0, 100, 300, 400] gives a Rect spanning x 0 to 300 and y 100
        // to 400.
        val params = args as Map<String?, Any?>
        val boundingBox = params["boundingBox"] as List<Int?>
        val box: Rect = Rect().also {
            it.left = boundingBox[0]!!
            it.top = boundingBox[1]!!
            it.right = boundingBox[2]!!
            it.bottom = boundingBox[3]!!
        }
        // A missing or null value falls back to continuous scanning being on.
        val continuouslyScan: Boolean? = params["continuouslyScan"] as Boolean?
        remoteView = RemoteView.Builder()
            .setContext(activity)
            .setBoundingBox(box)
            .setContinuouslyScan(continuouslyScan ?: true)
            .setFormat(8191).build()
        // Only the first entry's originalValue is forwarded; null, empty or valueless batches are
        // dropped.
        remoteView?.setOnResultCallback { result ->
            if (result != null && result.isNotEmpty() && result[0] != null && !result[0].originalValue.isNullOrEmpty()) {
                result[0]?.originalValue?.let {
                    onScanResult(it)
                }
            }
        }
        // Created before it is attached, with no saved state to restore.
        remoteView?.onCreate(null)
        val matchParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // 布局完成后再添加RemoteView并开始扫码
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes this run once; otherwise every later layout
                // pass would add the scanner again.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                addView(remoteView, matchParams)
                remoteView?.onStart()
                remoteView?.onResume()
                remoteView?.resumeContinuouslyScan()
            }
        })
    }

    private fun onScanResult(scanResult: String) {
        // Dart receives a map such as {"code": 200, "result": "<decoded text>"}.
        mChannel.invokeMethod("scan.onResultCallback", successMap("result" to scanResult))
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "scan.switchLight" -> {
                remoteView?.switchLight()
                result.success(successMap())
            }
            "scan.getLightStatus" -> {
                // Reports false when there is no scanner.
                result.success(successMap("status" to (remoteView?.lightStatus ?: false)))
            }
            "scan.pauseContinuouslyScan" -> {
                pauseScan()
                result.success(successMap())
            }
            "scan.resumeContinuouslyScan" -> {
                resumeScan()
                result.success(successMap())
            }
            "scan.decodeFromFile" -> {
                decodeFromFile(call, result)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Replies with an empty "result" when the path is empty or missing, the bitmap cannot be read,
     * or no code is found. Otherwise it replies with the first decoded value. Decoding runs on the
     * IO dispatcher, and each reply switches back to Main so it is sent on the platform thread.
     */
    private fun decodeFromFile(call: MethodCall, result: Result) {
        val filePath = call.arguments<String>()
        if (filePath.isNullOrEmpty() || !File(filePath).exists()) {
            result.success(successMap("result" to ""))
            return
        }
        mActivity?.lifecycleScope?.launch(Dispatchers.IO) {
            val bitmap: Bitmap? = try {
                BitmapFactory.decodeFile(filePath)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (bitmap == null) {
                withContext(Dispatchers.Main) {
                    result.success(successMap("result" to ""))
                }
                return@launch
            }

            // Photo mode is used because the input is a single still image rather than a camera
            // stream.
            val options = HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create()
            val hmsScans = ScanUtil.decodeWithBitmap(context, bitmap, options)
            val code = hmsScans?.getOrNull(0)?.originalValue
            if (!code.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    result.success(successMap("result" to code))
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                result.success(successMap("result" to ""))
            }
        }
    }

    /**
     * successMap("status" to true) gives {"code": 200, "status": true}, and with no pair only the
     * code entry is present.
     */
    fun successMap(pair: Pair<String, Any>? = null): Map<String, Any> {
        return buildMap {
            put("code", 200)
            if (pair != null) {
                put(pair.first, pair.second)
            }
        }
    }

    /**
     * Forwards the host activity's lifecycle to the scanner, so the camera starts and stops with
     * the screen.
     */
    override fun onStart(owner: LifecycleOwner) {
        remoteView?.onStart()
    }

    override fun onResume(owner: LifecycleOwner) {
        remoteView?.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        remoteView?.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        remoteView?.onStop()
    }

    private fun pauseScan() {
        remoteView?.pauseContinuouslyScan()
    }

    private fun resumeScan() {
        remoteView?.resumeContinuouslyScan()
    }
}
