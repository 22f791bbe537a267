/*
 * Drives the "app" channel group the way Dart calls it, through TestApp.call on a freshly launched
 * activity in each test. It then checks the effects Robolectric records: files on disk, started
 * intents popped in order through nextStartedActivity, package manager resolution and the language
 * configuration.
 */
package com.torverel.libflutter.plugin

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.quarano.TestApp
import com.quarano.TestApp.call
import com.torverel.config.AppConfig
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** Channel group "app", called as Dart would. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppGroupTest {

    @Test
    fun fileIsExist() {
        val activity = TestApp.launch()
        val file = File(activity.cacheDir, "present.txt").apply { writeText("x") }
        // Only the first path is ever written, and the ".missing" sibling never exists, so the
        // same call must flip to false.
        assertEquals(true, call(activity, "app.fileIsExist", mapOf("path" to file.path)).map["isExisted"])
        assertEquals(false, call(activity, "app.fileIsExist", mapOf("path" to file.path + ".missing")).map["isExisted"])
    }

    @Test
    fun openUrlAndCanOpenUrl() {
        val activity = TestApp.launch()
        val url = "https://example.com/page"
        call(activity, "app.openUrl", mapOf("url" to url, "package" to "com.example.browser"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse(url), opened.data)
        assertEquals("com.example.browser", opened.`package`)

        // With no resolver registered, the shadow package manager finds nothing for this VIEW
        // intent, so the answer is false. Registering a ResolveInfo for the same action and URI
        // must turn it true.
        assertEquals(false, call(activity, "app.canOpenUrl", mapOf("url" to url)).map["result"])
        val browser = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "Browser" }
        }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        assertEquals(true, call(activity, "app.canOpenUrl", mapOf("url" to url)).map["result"])
    }

    @Test
    fun shareFiles() {
        val activity = TestApp.launch()
        val files = listOf("a.txt", "b.txt").map { File(activity.externalCacheDir, it).apply { writeText(it) }.path }
        call(activity, "app.shareFiles", mapOf("files" to files))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent travels inside the chooser as EXTRA_INTENT. Two files make it
        // SEND_MULTIPLE, with one content URI per path in input order.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf("a.txt", "b.txt"), uris.map { it.lastPathSegment })
        assertTrue(uris.all { it.scheme == "content" && it.authority == "com.quarano.provider" })
        // Reading the second URI back checks that the provider serves the real file bytes, not
        // just a well-formed URI.
        assertEquals("b.txt", activity.contentResolver.openInputStream(uris[1])!!.reader().readText())
    }

    @Test
    fun updateLangAndToAppStore() {
        val activity = TestApp.launch()
        // The language must land both in the stored AppConfig value and in the activity's resource
        // configuration.
        call(activity, "app.updateLang", mapOf("lang" to "fr"))
        assertEquals("fr", AppConfig.getLanguage())
        assertEquals("fr", activity.resources.configuration.locales[0].language)

        call(activity, "app.toAppStore")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.quarano"), store.data)
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun unknownGroupOrMethodNameIsNotImplemented() {
        val activity = TestApp.launch()
        // An unknown group, a name with no dot to split on, and a well-formed name with no handler
        // must each answer notImplemented.
        assertTrue(call(activity, "nogroup.method").notImplemented)
        assertTrue(call(activity, "nodot").notImplemented)
        assertTrue(call(activity, "ble.scan").notImplemented)
    }
}
