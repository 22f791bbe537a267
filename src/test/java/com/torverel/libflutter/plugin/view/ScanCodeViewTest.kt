/*
 * Tests the scan platform view created with id 3 and its per-view channel. It covers decoding QR
 * codes from image files and, on the live view, toggling the light and reporting frames from the
 * embedded RemoteView back to Dart.
 */
package com.torverel.libflutter.plugin.view

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.huawei.hms.hmsscankit.RemoteView
import com.quarano.TestApp
import com.quarano.TestApp.call
import io.flutter.plugin.common.MethodCall
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The "flutter.iec.scanKitView" platform view and its channel. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanCodeViewTest {
    /**
     * The trailing 3 must match the view id passed to TestApp.platformView.
     */
    private val channel = "flutter.iec.scanKitView/channel/3"
    private val args = mapOf("boundingBox" to listOf(0, 0, 400, 400), "continuouslyScan" to true)

    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        // The pixels are filled row by row: index it maps to column it % 300 and row it / 300,
        // black where the matrix bit is set.
        return Bitmap.createBitmap(IntArray(300 * 300) { if (matrix[it % 300, it / 300]) Color.BLACK else Color.WHITE }, 300, 300, Bitmap.Config.ARGB_8888)
    }

    private fun File.save(bitmap: Bitmap) = apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path

    @Test
    fun decodeFromFile() {
        val activity = TestApp.launch()
        TestApp.platformView(activity, "flutter.iec.scanKitView", 3, args)
        // The argument is the bare path string, not a map.
        fun decode(path: String?) = call(activity, "scan.decodeFromFile", path, channel).map["result"]
        assertEquals("station:S1", decode(File(activity.cacheDir, "qr.png").save(qrCode("station:S1"))))
        val blank = Bitmap.createBitmap(IntArray(100 * 100) { Color.WHITE }, 100, 100, Bitmap.Config.ARGB_8888)
        // A blank image, a missing file and an empty path must all answer an empty string rather
        // than an error.
        assertEquals("", decode(File(activity.cacheDir, "blank.png").save(blank)))
        assertEquals("", decode(activity.cacheDir.path + "/missing.png"))
        assertEquals("", decode(""))
    }

    @Test
    fun lightAndScannedFrames() {
        val activity = TestApp.launch()
        val view = TestApp.platformView(activity, "flutter.iec.scanKitView", 3, args).view as FrameLayout
        call(activity, "scan.switchLight", channel = channel)
        assertEquals(true, call(activity, "scan.getLightStatus", channel = channel).map["status"])

        val dart = mutableListOf<MethodCall>()
        activity.flutterEngine.dartExecutor.setDartMethodCallHandler(channel) { call, result -> dart.add(call); result.success(null) }
        val camera = view.getChildAt(0) as RemoteView
        // A frame arriving while scanning is paused must not be reported. After resume, exactly
        // one callback is expected, carrying the second code with code 200.
        call(activity, "scan.pauseContinuouslyScan", channel = channel)
        camera.onPreviewFrame(qrCode("paused"))
        call(activity, "scan.resumeContinuouslyScan", channel = channel)
        camera.onPreviewFrame(qrCode("station:S2"))
        assertEquals("scan.onResultCallback", dart.single().method)
        assertEquals(mapOf("code" to 200, "result" to "station:S2"), dart.single().arguments)
    }
}
