/*
 * AppPushActivity is built with a pushKey extra and the intent it starts is captured from its
 * shadow: it must target AppFlutterActivity with NEW_TASK set. That captured intent then starts a
 * real AppFlutterActivity, whose engine must open the root page and carry the pushKey inside its
 * single JSON entrypoint argument.
 */
package com.quarano

import android.content.Intent
import com.torverel.activity.AppPushActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** PageFlutterManager.launch with arguments, as a push opens the app while no Flutter activity lives. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PageFlutterManagerTest {

    @Test
    fun pushLaunchesTheRootPageWithItsData() {
        // The pid must be set before the application is lazily created.
        TestApp.mainProcess()
        val push = Robolectric.buildActivity(AppPushActivity::class.java, Intent().putExtra("pushKey", "order")).setup().get()
        val launch = shadowOf(push).nextStartedActivity
        assertEquals(AppFlutterActivity::class.java.name, launch.component!!.className)
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Replaying the captured intent runs provideFlutterEngine on exactly the extras the push
        // activity put.
        val engine = Robolectric.buildActivity(AppFlutterActivity::class.java, launch).setup().get().flutterEngine
        assertEquals("/rootPage", engine.initialRoute)
        assertEquals("order", JSONObject(engine.dartEntrypointArgs.single()).getString("pushKey"))
    }
}
