/*
 * Covers the "http", "networkState" and "wifiNearby" groups. postJson runs against a real loopback
 * HttpServer or a port with nothing listening. Network state is read from the shadow
 * ConnectivityManager's active network and its capabilities, and changes reach Dart through
 * callbacks the plugin registers with that manager. Wi-Fi connect replies wait for the registered
 * WifiNetworkCallback to learn the outcome.
 */
package com.torverel.libflutter.plugin

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import com.quarano.TestApp
import com.quarano.TestApp.call
import com.sun.net.httpserver.HttpServer
import com.torverel.sgutil.WifiNetworkCallback
import io.flutter.plugin.common.MethodCall
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowNetworkInfo

/** Channel groups "http", "networkState" and "wifiNearby", called as Dart would. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NetworkGroupsTest {

    @Test
    fun postJsonToALocalServer() {
        val activity = TestApp.launch()
        // Port 0 lets the OS choose a free port. The handler echoes the Content-Type, the X-Token
        // header and the body, so one string proves all three arrived.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api") { exchange ->
            val body = exchange.requestBody.reader().readText()
            val answer = "${exchange.requestHeaders.getFirst("Content-Type")} ${exchange.requestHeaders.getFirst("X-Token")} $body"
            exchange.responseHeaders.add("Answer", "yes")
            exchange.sendResponseHeaders(201, answer.length.toLong())
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/api"
            val reply = call(activity, "http.postJson", mapOf("url" to url, "headers" to mapOf("X-Token" to "t1"), "body" to "{\"a\":1}", "timeOut" to 5)).map
            assertEquals(true, reply["isSuccess"])
            assertEquals(201, reply["httpCode"])
            assertEquals("yes", (reply["headers"] as Map<*, *>)["Answer"])
            // A JSON post must carry the JSON content type with UTF-8 charset, alongside the
            // caller's extra headers.
            assertEquals("application/json; charset=utf-8 t1 {\"a\":1}", reply["body"])
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun postJsonWithoutUrlOrServer() {
        val activity = TestApp.launch()
        // An empty url answers at once with a bare code 200 and an empty message.
        assertEquals(mapOf("code" to 200, "message" to ""), call(activity, "http.postJson", mapOf("url" to "")).map)
        // Binding and then closing a ServerSocket leaves a port with nothing listening, so the
        // connection fails with isSuccess false and httpCode 0.
        val port = ServerSocket(0).use { it.localPort }
        val reply = call(activity, "http.postJson", mapOf("url" to "http://127.0.0.1:$port/", "body" to "{}")).map
        assertEquals(false, reply["isSuccess"])
        assertEquals(0, reply["httpCode"])

        // Even after the engine is detached from the activity, postJson must still answer, with
        // isSuccess false.
        activity.flutterEngine.detachFromActivity()
        assertEquals(false, call(activity, "http.postJson", mapOf("url" to "http://127.0.0.1:$port/")).map["isSuccess"])
    }

    @Test
    fun networkStateAndItsChanges() {
        val activity = TestApp.launch()
        val manager = activity.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        val connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        connectivity.setActiveNetworkInfo(connected)
        val network = manager.activeNetwork!!
        // The status follows the active network's transport: wifi for TRANSPORT_WIFI, wwan for
        // cellular, and none when there is no active network.
        fun transport(type: Int) = connectivity.setNetworkCapabilities(network, NetworkCapabilities.Builder().addTransportType(type).build())
        transport(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("wifi", call(activity, "networkState.getState").map["networkStatus"])
        transport(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals("wwan", call(activity, "networkState.getState").map["networkStatus"])
        connectivity.setActiveNetworkInfo(null)
        assertEquals("none", call(activity, "networkState.getState").map["networkStatus"])

        val dart = mutableListOf<MethodCall>()
        // Records every call the plugin sends toward Dart on the shared channel and acknowledges
        // each one, so notifications can be inspected.
        activity.flutterEngine.dartExecutor.setDartMethodCallHandler(TestApp.CHANNEL) { call, result -> dart.add(call); result.success(null) }
        // The capabilities last set are cellular, so the notification triggered by onAvailable
        // must report wwan.
        connectivity.networkCallbacks.forEach { it.onAvailable(network) }
        TestApp.await { dart.isNotEmpty() }
        assertEquals("networkState.changeNotification", dart[0].method)
        assertEquals(mapOf("networkStatus" to "wwan"), dart[0].arguments)

        // The network is still active when onLost fires and is only cleared afterwards. Expecting
        // none therefore means the plugin reads the state later, and idling the main looper for
        // 500 ms lets that read run.
        connectivity.setActiveNetworkInfo(connected)
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        connectivity.setActiveNetworkInfo(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(mapOf("networkStatus" to "none"), dart.last().arguments)
    }

    @Test
    fun connectAndDisconnectWifi() {
        val activity = TestApp.launch()
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        fun wifiRequest() = connectivity.networkCallbacks.filterIsInstance<WifiNetworkCallback>().single()

        // Each connect registers exactly one WifiNetworkCallback. onAvailable completes the reply
        // with connected true and errorCode 0, and onUnavailable completes it with connected
        // false.
        val connected = TestApp.send(activity, "wifiNearby.connectWifi", mapOf("ssid" to "home", "password" to "secret12", "timeoutSeconds" to 5))
        wifiRequest().onAvailable(activity.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!)
        assertEquals(mapOf("code" to 200, "message" to "", "connected" to true, "errorCode" to 0), connected.map)

        val failed = TestApp.send(activity, "wifiNearby.connectWifi", mapOf("ssid" to "away"))
        wifiRequest().onUnavailable()
        assertEquals(false, failed.map["connected"])

        // Disconnecting must also unregister the Wi-Fi callback from the manager.
        assertEquals(true, call(activity, "wifiNearby.disconnectWifi", mapOf("ssid" to "home")).map["disconnected"])
        assertEquals(emptyList<WifiNetworkCallback>(), connectivity.networkCallbacks.filterIsInstance<WifiNetworkCallback>())

        call(activity, "wifiNearby.toWifiSetting")
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
