/*
 * Covers the "analysis" and "security" channel groups and the analysis calls made through a web
 * view's JS bridge. Tracked events are checked end to end against a loopback HttpServer that
 * queues each posted body. The distinct id is checked against the login id, and the signature info
 * against a SHA-256 digest of a certificate set on the shadow package.
 */
package com.torverel.sungrowanalytics

import android.content.pm.Signature
import com.quarano.TestApp
import com.quarano.TestApp.call
import com.sun.net.httpserver.HttpServer
import com.torverel.libflutter.plugin.view.FlutterWebView
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** Channel groups "analysis" and "security", and the JS bridge's analysis.* */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AnalyticsTest {

    @Test
    fun trackedEventsReachTheServerOnFlush() {
        val activity = TestApp.launch()
        val received = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/sa") { exchange ->
            val body = exchange.requestBody.reader().readText()
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("ok".toByteArray()) }
            // The body is queued only after the reply is sent, and the test's poll waits up to 10
            // seconds for it.
            received.add(body)
        }
        server.start()
        try {
            // The SDK is registered and pointed at the local server before tracking, and the flush
            // is what the test waits on. The posted body is a JSON array whose first item is the
            // tracked event.
            call(activity, "security.registerSdk", mapOf("sgDataAnalytics" to mapOf("appCode" to "code", "appKey" to "key")))
            call(activity, "analysis.setServerUrl", mapOf("url" to "http://127.0.0.1:${server.address.port}/sa"))
            call(activity, "analysis.track", mapOf("event" to "charge_start", "properties" to mapOf("station" to "S1")))
            call(activity, "analysis.flush")
            val event = JSONArray(received.poll(10, TimeUnit.SECONDS)!!).getJSONObject(0)
            assertEquals("charge_start", event.getString("event"))
            assertEquals("S1", event.getJSONObject("properties").getString("station"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun afterLoginTheDistinctIdIsTheUserId() {
        val activity = TestApp.launch()
        call(activity, "analysis.afterLogin", mapOf("userId" to "user-7"))
        assertEquals("user-7", call(activity, "analysis.getDistinctId").map["distinctId"])
    }

    @Test
    fun signatureInfoIsTheSigningCertificateDigest() {
        val activity = TestApp.launch()
        val certificate = byteArrayOf(1, 2, 3, 4)
        shadowOf(activity.packageManager).getInternalMutablePackageInfo("com.quarano").signatures = arrayOf(Signature(certificate))
        // Lowercase hex of the SHA-256 over the raw certificate bytes, two digits per byte.
        val digest = MessageDigest.getInstance("SHA-256").digest(certificate).joinToString("") { "%02x".format(it) }
        assertEquals(digest, call(activity, "security.signatureInfo").map["result"])
    }

    @Test
    fun jsBridgeTrack() {
        val activity = TestApp.launch()
        val webView = TestApp.platformView(activity, "flutter.iec.webView", 1, null) as FlutterWebView
        // The bridge answers in strings: "true" when the argument parses as JSON, "false" when it
        // does not.
        assertEquals("true", webView.jsCall("analysis.track", "{\"event\":\"open\",\"properties\":{\"a\":1}}"))
        assertEquals("false", webView.jsCall("analysis.track", "not json"))
    }
}
