/*
 * Covers the "util" group. compressImage runs over real PNG files encoded under native graphics.
 * The location calls give answers that depend on the granted permissions, the GPS feature and
 * provider, and a fix pushed through the shadow LocationManager.
 */
package com.torverel.libflutter.plugin

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import com.quarano.TestApp
import com.quarano.TestApp.call
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** Channel group "util" (compressImage, getLocation, getLocationAccuracy), called as Dart would. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class UtilGroupTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun compressImageShrinksLargeImagesOnly() {
        val activity = TestApp.launch()
        // Random pixels seeded by the side length, forced opaque by setting the alpha byte, give a
        // PNG that compresses poorly. The 1600-pixel image is therefore big enough to be shrunk,
        // while the 20-pixel one is not.
        fun image(name: String, side: Int) = File(activity.cacheDir, name).apply {
            val random = Random(side)
            val bitmap = Bitmap.createBitmap(IntArray(side * side) { random.nextInt() or (0xff shl 24) }, side, side, Bitmap.Config.ARGB_8888)
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path
        val large = image("large.png", 1600)
        val small = image("small.png", 20)
        val list = call(activity, "util.compressImage", mapOf("images" to listOf(large, small))).map["list"] as List<*>
        // Results keep the input order. The large image gets a new file that is non-empty and
        // smaller than the source, and the small one comes back as its own path.
        val compressed = File((list[0] as Map<*, *>)["compressedPath"] as String)
        assertNotEquals(large, compressed.path)
        assertTrue(compressed.length() in 1 until File(large).length())
        assertEquals(small, (list[1] as Map<*, *>)["compressedPath"])
    }

    @Test
    fun getLocationGivesTheDeliveredFix() {
        val activity = TestApp.launch()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        val locationManager = activity.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With permission, the GPS feature and the provider all in place, the reply waits for a
        // fix, and the simulated location is what it carries.
        val reply = TestApp.send(activity, "util.getLocation")
        shadowOf(locationManager).simulateLocation(Location(LocationManager.FUSED_PROVIDER).apply { latitude = 48.1; longitude = 11.5 })
        TestApp.await { reply.done }
        assertEquals(mapOf("latitude" to 48.1, "longitude" to 11.5), reply.map["location"])
    }

    @Test
    fun getLocationWithoutPermissionOrGpsGivesNoLocation() {
        val activity = TestApp.launch()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        val locationManager = activity.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A missing permission still answers code 200, only without a location. A disabled GPS
        // provider, even with permission, gives no location either.
        val denied = call(activity, "util.getLocation").map
        assertEquals(200, denied["code"])
        assertNull(denied["location"])

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertNull(call(activity, "util.getLocation").map["location"])
    }

    @Test
    fun getLocationAccuracyFollowsThePermission() {
        val activity = TestApp.launch()
        val app = shadowOf(activity.application)
        // Expected accuracy values are 2 with no location permission, 0 with only coarse, and 1
        // once fine is granted too.
        assertEquals(2, call(activity, "util.getLocationAccuracy").map["accuracy"])
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(0, call(activity, "util.getLocationAccuracy").map["accuracy"])
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(1, call(activity, "util.getLocationAccuracy").map["accuracy"])
    }
}
