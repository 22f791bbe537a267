/*
 * Robolectric tests of the web platform view. webView launches the app and creates view 1 through
 * the registered factory with a url and two info strings. Synchronous bridge calls use jsCall and
 * return a string; asynchronous ones use jsCallWithCallBack with a fresh id, and their answer is
 * read back from the last script the view evaluated, which wraps the data in a
 * JsBridge.core.callBack call. dartCalls records what the view sends to Dart on its channel.
 */
package com.torverel.jsbridge

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import com.quarano.AppFlutterActivity
import com.quarano.TestApp
import com.quarano.TestApp.call
import com.torverel.jsbridge.databinding.JsbActivityWebBinding
import com.torverel.libflutter.plugin.view.FlutterWebView
import io.flutter.plugin.common.MethodCall
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The "flutter.iec.webView" platform view, its channel, and the JS bridge it hosts. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class WebViewTest {
    /**
     * Matches the view id 1 that webView passes to the factory.
     */
    private val channel = "flutter.iec.webView/channel/1"
    private val url = "https://example.com/app"
    /**
     * Set by webView or bindingInflatesTheLayout; dartCalls reads it, so a view must be created
     * first.
     */
    private lateinit var activity: AppFlutterActivity
    /**
     * Counter that makes each callback id unique within a test: id_1, id_2 and so on.
     */
    private var callBackIds = 0

    /**
     * The default args give a url and two JSON strings that page.getPageInfo and page.getBasicInfo
     * return unchanged.
     */
    private fun webView(args: Any? = mapOf("url" to url, "pageInfo" to "{\"page\":1}", "basicInfo" to "{\"basic\":2}")): FlutterWebView {
        activity = TestApp.launch()
        return TestApp.platformView(activity, "flutter.iec.webView", 1, args) as FlutterWebView
    }

    private fun dartCalls() = mutableListOf<MethodCall>().also { calls ->
        activity.flutterEngine.dartExecutor.setDartMethodCallHandler(channel) { call, result ->
            calls.add(call)
            // Every call is answered with the map {ok: 1}, which business calls hand back to the
            // page.
            result.success(mapOf("ok" to 1))
        }
    }

    /** Calls the bridge as the page's JavaScript would, with a callback id, and waits for the answer. */
    private fun jsAsync(webView: FlutterWebView, method: String, param: String = ""): JSONObject {
        // Pre-increment, so the first id is id_1.
        val id = "id_${++callBackIds}"
        webView.jsCallWithCallBack(method, param, id)
        // The id is matched with its quotes, so waiting for id_1 is not satisfied by id_10.
        TestApp.await { shadowOf(webView).lastEvaluatedJavascript?.contains("\"$id\"") == true }
        return callBackData(webView, id)
    }

    private fun callBackData(webView: FlutterWebView, id: String): JSONObject {
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The script the view emits for a callback; as a prefix check, the id must come first.
        val prefix = "javascript:JsBridge && JsBridge.core && JsBridge.core.callBack && JsBridge.core.callBack (\"$id\","
        assertTrue(js, js.startsWith(prefix))
        // The rest after the id is a JSON string literal plus a closing parenthesis; dropping the
        // parenthesis and wrapping it as {"d": ...} lets JSONObject unescape it, then
        // getString("d") is parsed again. Example: callBack ("id_1","{\"ok\":1}") gives {"ok":1}.
        return JSONObject(JSONObject("{\"d\":" + js.substring(prefix.length, js.length - 1) + "}").getString("d"))
    }

    @Test
    fun loadsItsUrlAndAnswersItsChannel() {
        val webView = webView()
        // Creating the view must load the url from its creation args.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // Channel answers are maps under result; a fresh view cannot go back.
        assertEquals(url, call(activity, "webView.currentUrl", channel = channel).map["result"])
        assertEquals(false, call(activity, "webView.canGoBack", channel = channel).map["result"])
        call(activity, "webView.reload", channel = channel)
        // reload runs through the main looper, so the test waits for one invocation.
        TestApp.await { shadowOf(webView).reloadInvocations == 1 }

        // send, not call: the answer depends on the page, which the test supplies below.
        val back = TestApp.send(activity, "webView.onBackPressed", channel = channel)
        // The view asks the page through onNotify onBackPressed; feeding true to that evaluation
        // callback completes Dart's pending result with true.
        TestApp.await { shadowOf(webView).lastEvaluatedJavascript?.contains("onNotify (\"onBackPressed\"") == true }
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertEquals(true, back.map["result"])
        // Unknown methods must answer notImplemented.
        assertTrue(call(activity, "webView.unknown", channel = channel).notImplemented)
    }

    @Test
    fun pageActions() {
        val webView = webView()
        val dart = dartCalls()
        assertEquals("{\"page\":1}", webView.jsCall("page.getPageInfo", ""))
        assertEquals("{\"basic\":2}", webView.jsCall("page.getBasicInfo", ""))
        // Each action answers true at once; the Dart side runs later, hence the wait below.
        assertEquals("true", webView.jsCall("page.showLoading", "wait"))
        assertEquals("true", webView.jsCall("page.hideLoading", ""))
        assertEquals("true", webView.jsCall("page.hideKeyboard", ""))
        assertEquals("true", webView.jsCall("page.closePage", ""))
        // Of the six calls only three reach Dart, in call order.
        TestApp.await { dart.size == 3 }
        assertEquals(listOf("webView.showLoading", "webView.hideLoading", "webView.closePage"), dart.map { it.method })
        // showLoading passes its text through as the argument.
        assertEquals("wait", dart[0].arguments)
        // A method name without a dot answers an empty string.
        assertEquals("", webView.jsCall("nodot", ""))

        // A second view, id 2, created with null args answers {} for page info.
        val bare = TestApp.platformView(activity, "flutter.iec.webView", 2, null) as FlutterWebView
        assertEquals("{}", bare.jsCall("page.getPageInfo", ""))
    }

    @Test
    fun businessCallsGoToDartAndItsAnswerComesBack() {
        val webView = webView()
        val dart = dartCalls()
        // The param string reaches Dart unparsed, and Dart's map comes back to the page as the
        // callback data.
        assertEquals(1, jsAsync(webView, "business.pay", "{\"amount\":3}").getInt("ok"))
        assertEquals("business.pay", dart.single().method)
        assertEquals("{\"amount\":3}", dart.single().arguments)
    }

    @Test
    fun permissionActions() {
        val webView = webView()
        // Before any grant, camera permission reads false.
        assertEquals(false, jsAsync(webView, "permission.hasCameraPermission").getBoolean("result"))
        // Grants camera and both location permissions to the application.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(true, jsAsync(webView, "permission.hasCameraPermission").getBoolean("result"))
        assertEquals(true, jsAsync(webView, "permission.hasFineLocationPermission").getBoolean("result"))
        assertEquals(true, jsAsync(webView, "permission.hasCoarseLocationPermission").getBoolean("result"))
        assertEquals(true, jsAsync(webView, "permission.hasAlbumPermission").getBoolean("result"))
        // With the permissions held, each request answers granted true.
        assertEquals(true, jsAsync(webView, "permission.requestCameraPermission").getBoolean("granted"))
        assertEquals(true, jsAsync(webView, "permission.requestCoarseLocationPermission").getBoolean("granted"))
        assertEquals(true, jsAsync(webView, "permission.requestAlbumPermission").getBoolean("granted"))
        val location = jsAsync(webView, "permission.requestFineLocationPermission")
        // The fine location request reports both the fine and the coarse flag.
        assertTrue(location.getBoolean("fineLocationGranted") && location.getBoolean("coarseLocationGranted"))
    }

    @Test
    fun deviceActions() {
        val webView = webView()
        val locationManager = activity.getSystemService(LocationManager::class.java)!!
        // isGpsAvailable follows the GPS provider's enabled state.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals("false", webView.jsCall("device.isGpsAvailable", ""))
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals("true", webView.jsCall("device.isGpsAvailable", ""))
        // Each settings action answers true and starts the matching system settings screen.
        assertEquals("true", webView.jsCall("device.appSetting", ""))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals("true", webView.jsCall("device.locationSetting", ""))
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // takePhoto answers only after the camera activity returns, so it goes through a callback
        // id.
        webView.jsCallWithCallBack("device.takePhoto", "", "id_photo")
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera returns OK with no data intent; the result must still report code 200 and a
        // path to an existing file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        TestApp.await { shadowOf(webView).lastEvaluatedJavascript?.contains("id_photo") == true }
        val photo = callBackData(webView, "id_photo")
        assertEquals(200, photo.getInt("code"))
        // Size 0 because nothing was written into that file.
        assertEquals(0, photo.getInt("size"))
        assertTrue(File(photo.getString("imagePath")).exists())

        // Crop takes the photo path as a JSON param.
        webView.jsCallWithCallBack("device.cropPhoto", JSONObject().put("path", photo.getString("imagePath")).toString(), "id_crop")
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null)
        TestApp.await { shadowOf(webView).lastEvaluatedJavascript?.contains("id_crop") == true }
        // Crop returning OK with no data yields code 500.
        assertEquals(500, callBackData(webView, "id_crop").getInt("code"))

        webView.jsCallWithCallBack("device.chooseMultiplePhoto", "{\"maxCount\":2}", "id_pick")
        // A cancelled picker must answer an empty imageList.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        TestApp.await { shadowOf(webView).lastEvaluatedJavascript?.contains("id_pick") == true }
        assertEquals(0, callBackData(webView, "id_pick").getJSONArray("imageList").length())
    }

    @Test
    fun utilCompressImageAndGetLocation() {
        val webView = webView()
        // A 10-byte file whose compressedPath must equal its own path.
        val small = File(activity.cacheDir, "small.jpg").apply { writeBytes(ByteArray(10)) }.path
        val list = jsAsync(webView, "util.compressImage", "{\"images\":[\"$small\"]}").getJSONArray("list")
        assertEquals(small, list.getJSONObject(0).getString("compressedPath"))

        // Permission, GPS feature and an enabled GPS provider are set before getLocation is
        // called.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        val locationManager = activity.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        webView.jsCallWithCallBack("util.getLocation", "", "id_where")
        // The location is simulated after the call, so the view's pending request receives it and
        // the coordinates come back unchanged.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.FUSED_PROVIDER).apply { latitude = 52.5; longitude = 13.4 })
        TestApp.await { shadowOf(webView).lastEvaluatedJavascript?.contains("id_where") == true }
        val location = callBackData(webView, "id_where").getJSONObject("location")
        // Exact match, with a delta of 0.
        assertEquals(52.5, location.getDouble("latitude"), 0.0)
        assertEquals(13.4, location.getDouble("longitude"), 0.0)
    }

    @Test
    fun utilSaveKeyValueThenGetKeyValue() {
        val webView = webView()
        // Saving answers true at once; the read is polled until it returns v1 in case storing
        // completes later.
        assertEquals("true", webView.jsCall("util.saveKeyValue", "{\"key\":\"k1\",\"value\":\"v1\"}"))
        TestApp.await { webView.jsCall("util.getKeyValue", "k1") == "v1" }
        // Input that is not JSON answers false.
        assertEquals("false", webView.jsCall("util.saveKeyValue", "not json"))
    }

    @Test
    fun localFilesAreServed() {
        val webView = webView()
        // One file in the external cache dir and one in the private files dir.
        val page = File(activity.externalCacheDir, "page.html").apply { writeText("<p>hi</p>") }
        val private = File(activity.filesDir, "private.txt").apply { writeText("secret") }
        // Minimal GET request whose url path is the file's absolute path.
        fun request(path: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://localpath/$path")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(webView).webViewClient
        // A file under the external cache is served with a MIME type from its extension and its
        // contents.
        val response = client.shouldInterceptRequest(webView, request(page.path))!!
        assertEquals("text/html", response.mimeType)
        assertEquals("<p>hi</p>", response.data.reader().readText())
        // A missing file is not intercepted.
        assertNull(client.shouldInterceptRequest(webView, request(page.path + ".missing")))
        // A file in the private files dir is not served.
        assertNull(client.shouldInterceptRequest(webView, request(private.path)))
    }

    @Test
    fun bindingInflatesTheLayout() {
        activity = TestApp.launch()
        // The layout's root must be a FrameLayout that directly holds jsWebView.
        val binding = JsbActivityWebBinding.inflate(activity.layoutInflater)
        assertTrue(binding.root is FrameLayout)
        assertSame(binding.root, binding.jsWebView.parent)
    }
}
