/*
 * Drives the "device" channel group against Robolectric shadows. Connectivity, Wi-Fi and Bluetooth
 * state are flipped between calls, so each availability answer must follow the device, and the
 * Wi-Fi connection info feeds SSID and BSSID. Settings, camera and picker screens are checked
 * through the intents they start. Calls that wait on another activity use TestApp.send, whose
 * reply is only completed once a result is delivered back to the activity.
 */
package com.torverel.libflutter.plugin

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import com.quarano.TestApp
import com.quarano.TestApp.call
import java.io.ByteArrayInputStream
import java.io.File
import java.util.TimeZone
import io.flutter.embedding.android.FlutterFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

/** Channel group "device", called as Dart would. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class DeviceGroupTest {

    /**
     * The three availability calls share the "available" key in their reply, so one helper reads
     * them all.
     */
    private fun available(activity: FlutterFragmentActivity, method: String) = call(activity, "device.$method").map["available"]

    @Test
    fun networkWifiAndBluetoothFollowTheDevice() {
        val activity = TestApp.launch()
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        assertEquals(true, available(activity, "isNetworkAvailable"))
        // A null active network must read as unavailable rather than fail.
        connectivity.setActiveNetworkInfo(null)
        assertEquals(false, available(activity, "isNetworkAvailable"))

        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.setWifiEnabled(true)
        assertEquals(true, available(activity, "isWifiAvailable"))
        wifi.setWifiEnabled(false)
        assertEquals(false, available(activity, "isWifiAvailable"))

        val adapter = activity.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        assertEquals(true, available(activity, "isBluetoothAvailable"))
        shadowOf(adapter).setEnabled(false)
        assertEquals(false, available(activity, "isBluetoothAvailable"))
    }

    @Test
    fun ssidBssidAndSystemInfo() {
        val activity = TestApp.launch()
        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("home")
        shadowOf(info).setBSSID("12:34:56:78:9a:bc")
        shadowOf(wifi).setConnectionInfo(info)
        assertEquals("home", call(activity, "device.getSSID").map["ssid"])
        assertEquals("12:34:56:78:9a:bc", call(activity, "device.getBSSID").map["bssid"])
        // Setting the BSSID to this fixed address must make getBSSID answer null instead of the
        // address.
        shadowOf(info).setBSSID("02:00:00:00:00:00")
        assertNull(call(activity, "device.getBSSID").map["bssid"])
        // A fresh WifiInfo with no SSID set must give an empty string, not null.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance())
        assertEquals("", call(activity, "device.getSSID").map["ssid"])

        assertEquals(TimeZone.getDefault().id, call(activity, "device.getLocalTimeZone").map["timeZone"])
        // Both reads agree because Robolectric's clock only moves when the test advances it.
        assertEquals(SystemClock.elapsedRealtime(), call(activity, "device.getSystemBootTime").map["time"])
    }

    @Test
    fun settingsScreens() {
        val activity = TestApp.launch()
        call(activity, "device.appSetting")
        val appSettings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
        // The details screen is opened for the app's own package.
        assertEquals(Uri.parse("package:com.quarano"), appSettings.data)
        call(activity, "device.locationSetting")
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun takePhotoAnswersWhenTheCameraReturnsOk() {
        val activity = TestApp.launch()
        // The reply stays open until the capture result comes back. The capture is started for
        // result with request code 1001 and a content URI as EXTRA_OUTPUT, and a cancel must still
        // answer, with code -999.
        val cancelled = TestApp.send(activity, "device.takePhoto")
        val first = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, first.intent.action)
        assertEquals(1001, first.requestCode)
        assertEquals("content", first.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!.scheme)
        shadowOf(activity).receiveResult(first.intent, Activity.RESULT_CANCELED, null)
        assertEquals(-999, cancelled.map["code"])

        val taken = TestApp.send(activity, "device.takePhoto")
        val second = shadowOf(activity).nextStartedActivityForResult
        val other = Intent("other")
        // A RESULT_OK for a different request must not complete the photo reply. Only the
        // capture's own request settles it, with code 200 and an imagePath that exists.
        activity.startActivityForResult(other, 7)
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, null)
        assertFalse(taken.done)
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_OK, null)
        assertEquals(200, taken.map["code"])
        assertTrue(File(taken.map["imagePath"] as String).exists())
    }

    @Test
    fun chooseMultiplePhotoCopiesThePickedImages() {
        val activity = TestApp.launch()
        val picked = listOf(Uri.parse("content://media/picker/1"), Uri.parse("content://media/picker/2"))
        picked.forEachIndexed { i, uri ->
            // a copy takes time, as on a device (copies are named by the uptime)
            val image = object : ByteArrayInputStream(byteArrayOf(i.toByte(), 7)) {
                override fun close() = SystemClock.sleep(1)
            }
            shadowOf(activity.contentResolver).registerInputStream(uri, image)
        }
        // The picks return as ClipData items rather than a single data URI. Each one is copied to
        // a file, and the first bytes 0 and 1 show that order and content survived. The reply
        // completes later, hence the await.
        val reply = TestApp.send(activity, "device.chooseMultiplePhoto", mapOf("maxCount" to 2))
        val request = shadowOf(activity).nextStartedActivityForResult
        val data = Intent().apply {
            clipData = ClipData.newRawUri(null, picked[0]).apply { addItem(ClipData.Item(picked[1])) }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
        TestApp.await { reply.done }
        val images = reply.map["imageList"] as List<*>
        assertEquals(listOf(0, 1), images.map { File(it as String).readBytes()[0].toInt() })

        val nothing = TestApp.send(activity, "device.chooseMultiplePhoto", mapOf("maxCount" to 2))
        // A cancelled pick must still complete, with an empty imageList.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        TestApp.await { nothing.done }
        assertEquals(emptyList<String>(), nothing.map["imageList"])
    }
}
