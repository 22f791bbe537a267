/*
 * Cold-start test under Robolectric: it writes a language entry into a default MMKV file, launches
 * the launcher activity, and checks that the language was applied and moved into a DataStore file,
 * that the engine got the default route and the three plugins, and that channel calls answer, with
 * the logged text reaching the app's log file.
 */
package com.quarano

import com.tencent.mmkv.MMKV
import com.torverel.config.AppConfig
import com.torverel.libflutter.plugin.SgFlutterPlugin
import com.torverel.libflutter.plugin.view.FlutterWebViewPlugin
import com.torverel.libflutter.plugin.view.ScanCodeViewPlugin
import com.torverel.sgutil.PrefKeys
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The start: README's start command runs this class and prints what Dart receives. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppStartTest {

    @Test
    fun appStartsAndAnswersDart() {
        // an install that still holds MMKV data
        val mmkv = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.quarano-dataDir")
            .resolve("files/mmkv/mmkv.default").toFile()
        mmkv.parentFile!!.mkdirs()
        mmkv.writeText("${PrefKeys.LANGUAGE}=de\n")

        // launch sets the main-process pid before the lazily created application starts.
        val activity = TestApp.launch()
        val app = MainApplication.application
        assertEquals("de", AppConfig.getLanguage())
        // The saved language must also be the application's first resource locale.
        assertEquals("de", app.resources.configuration.locales[0].language)
        // Read back after startup: the key must be gone from MMKV while a preferences file exists,
        // so the value moved rather than was only read.
        MMKV.initialize(app)
        assertFalse(MMKV.defaultMMKV().containsKey(PrefKeys.LANGUAGE))
        assertTrue(File(app.filesDir, "datastore/iec_prefs.preferences_pb").exists())

        val engine = activity.flutterEngine
        // The launcher intent carries no route extra.
        assertEquals("/rootPage", engine.initialRoute)
        listOf(SgFlutterPlugin::class.java, FlutterWebViewPlugin::class.java, ScanCodeViewPlugin::class.java)
            .forEach { assertTrue(engine.plugins.has(it)) }

        val version = TestApp.call(activity, "device.getOsVersion").map
        println("device.getOsVersion -> $version")
        assertEquals(35, version["version"])
        val log = TestApp.call(activity, "util.log", "hello from Dart").map
        println("util.log -> $log")
        val flush = TestApp.call(activity, "util.logAppenderFlush").map
        println("util.logAppenderFlush -> $flush")
        // Flush must succeed so the line below is already on disk.
        assertEquals(200, flush["code"])

        // single() demands exactly one log file and exactly one line holding the message.
        val logFile = File(app.getExternalFilesDir(null), "appXLog").listFiles()!!.single()
        val line = logFile.readLines().single { it.contains("hello from Dart") }
        println("${logFile.name}: $line")
        assertTrue(line.endsWith("flutter -- hello from Dart"))
    }
}
