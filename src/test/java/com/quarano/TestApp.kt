package com.quarano

import android.os.Looper
import android.view.ViewGroup
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

/**
 * The app as Android starts it, under Robolectric, and Dart played through the Flutter stand-in.
 * Test classes using it are annotated @LazyApplication(LazyLoad.ON), so the app is created after
 * mainProcess gave it its process.
 */
object TestApp {
    /**
     * The app's main method channel. The helpers default to it.
     */
    const val CHANNEL = "com.eco.charge/app"
    /**
     * Zero means no helper process yet. Once started, it is reused by every later test in the JVM.
     */
    private var pid = 0

    /**
     * On a device /proc/<pid>/cmdline of the app's main process holds the package name; Robolectric
     * reports pid 0. A process whose command line is the package name stands for it.
     */
    fun mainProcess() {
        if (pid == 0) {
            // exec -a sets argv[0], so /proc/<pid>/cmdline begins with the package name. cat waits
            // on stdin and keeps running.
            val process = ProcessBuilder("bash", "-c", "exec -a com.quarano cat").start()
            val id = process.pid().toInt()
            // The command line shows the name only after exec has run, so this polls until it
            // does.
            while (!File("/proc/$id/cmdline").readText().startsWith("com.quarano")) Thread.sleep(10)
            pid = id
        }
        // Set on every call, because shadow state does not outlive a test.
        ShadowProcess.setPid(pid)
    }

    /** Starts the app and its launcher activity from the MAIN/LAUNCHER intent. */
    fun launch(): AppFlutterActivity {
        mainProcess()
        val app = RuntimeEnvironment.getApplication()
        // The same intent the launcher uses, so it has no route or args extras.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(AppFlutterActivity::class.java, intent).setup().get()
    }

    /**
     * Records whichever of the three outcomes happens. Each one sets done.
     */
    class Reply : MethodChannel.Result {
        var done = false
        var value: Any? = null
        var notImplemented = false

        override fun success(result: Any?) {
            value = result
            done = true
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            // An error keeps only its code in value.
            value = errorCode
            done = true
        }

        override fun notImplemented() {
            notImplemented = true
            done = true
        }

        /**
         * Fails if the reply was not a map, and also if it was null.
         */
        @Suppress("UNCHECKED_CAST")
        val map: Map<String, Any?> get() = value as Map<String, Any?>
    }

    /** Calls the app as Dart would and waits for its answer. */
    fun call(activity: FlutterFragmentActivity, method: String, args: Any? = null, channel: String = CHANNEL): Reply {
        val reply = send(activity, method, args, channel)
        await { reply.done }
        return reply
    }

    /** Calls the app as Dart would, without waiting. */
    fun send(activity: FlutterFragmentActivity, method: String, args: Any? = null, channel: String = CHANNEL): Reply {
        val reply = Reply()
        activity.flutterEngine.dartExecutor.invokeFromDart(channel, method, args, reply)
        return reply
    }

    /** Shows the platform view of that type as Dart would, with its creation arguments. */
    fun platformView(activity: FlutterFragmentActivity, type: String, id: Int, args: Any?): PlatformView {
        // Fails when no factory is registered for the type.
        val view = activity.flutterEngine.platformViewRegistry.getFactory(type)!!.create(activity, id, args)
        activity.addContentView(view.view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Runs the work the view posted while it was created and attached.
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /** Runs the main looper until the condition holds. */
    fun await(condition: () -> Boolean) {
        // Gives up after ten seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Posted work, such as channel replies, only runs when the main looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out")
            // The pause lets work on other threads move on.
            Thread.sleep(5)
        }
    }
}
