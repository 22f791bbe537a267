/*
 * Shows the web view platform view, calls util.log through the bridge as page script would,
 * flushes AppLog and checks that the single appXLog file holds the message after the JsBridge tag.
 */
package com.torverel.jsbridge

import com.quarano.TestApp
import com.torverel.libflutter.plugin.view.FlutterWebView
import com.torverel.sgutil.AppLog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The page's util.log reaches AppLog's file (its own process: AppLog opens its file once per process). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class JsLogTest {

    @Test
    fun utilLogReachesAppLog() {
        val activity = TestApp.launch()
        val webView = TestApp.platformView(activity, "flutter.iec.webView", 1, null) as FlutterWebView
        // jsCall answers synchronously with the string true.
        assertEquals("true", webView.jsCall("util.log", "from the page"))
        // The flush forces buffered log lines into the file before it is read.
        AppLog.appenderFlush()
        val log = File(activity.getExternalFilesDir(null), "appXLog").listFiles()!!.single().readText()
        assertTrue(log.contains("JsBridge -- from the page"))
    }
}
