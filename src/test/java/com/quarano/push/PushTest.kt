/*
 * Robolectric tests of push handling. Each test either launches the app through TestApp or only
 * sets its main-process pid, then drives one entry point: the user.initSdk and user.getPushInfo
 * channel calls, the FCM service, the aliyun receiver, AppPushActivity or the time-zone broadcast.
 * dartCalls replaces Dart's handler on the app channel with one that records every call, so tests
 * can assert what native code sent to Dart.
 */
package com.quarano.push

import android.app.NotificationManager
import android.content.Intent
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.quarano.TestApp
import com.quarano.TestApp.call
import com.quarano.push.aliyun.AliPushReceiver
import com.quarano.push.fcm.AppFcmService
import com.quarano.push.fcm.FcmPushManger
import com.torverel.activity.AppPushActivity
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** Push: user.initSdk / getPushInfo, the push services, AppPushActivity and events to Dart. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PushTest {

    /**
     * Each call is kept in arrival order and answered with success(null).
     */
    private fun dartCalls(activity: FlutterFragmentActivity) = mutableListOf<MethodCall>().also { calls ->
        activity.flutterEngine.dartExecutor.setDartMethodCallHandler(TestApp.CHANNEL) { call, result -> calls.add(call); result.success(null) }
    }

    @Test
    fun fcmInitAndPushInfo() {
        val activity = TestApp.launch()
        // isChinaDomain false, with only the fcm settings filled in.
        val args = mapOf("isChinaDomain" to false, "aliYun" to mapOf<String, Any>(), "fcm" to mapOf("sendId" to "1234", "applicationId" to "1:1234:android:ab"))
        call(activity, "user.initSdk", args)
        // The token arrives asynchronously, so the test waits until FcmPushManger holds one before
        // asking for push info.
        TestApp.await { FcmPushManger.getToken().isNotEmpty() }
        val info = call(activity, "user.getPushInfo", mapOf("isChinaDomain" to false)).map
        // FCM reports pushChannel 2, and the device id must equal FirebaseMessaging's current
        // token.
        assertEquals(2, info["pushChannel"])
        assertEquals(FirebaseMessaging.getInstance().token.result, info["pushDeviceId"])
        // onNewToken on a fresh service instance must replace the reported id at once, with no
        // waiting.
        Robolectric.buildService(AppFcmService::class.java).create().get().onNewToken("rotated")
        assertEquals("rotated", call(activity, "user.getPushInfo", mapOf("isChinaDomain" to false)).map["pushDeviceId"])
    }

    @Test
    fun aliyunInitAndPushInfo() {
        val activity = TestApp.launch()
        // isChinaDomain true, with appKey and appSecret given and the fcm map empty.
        val args = mapOf("isChinaDomain" to true, "aliYun" to mapOf("appKey" to "key", "appSecret" to "secret"), "fcm" to mapOf<String, Any>())
        call(activity, "user.initSdk", args)
        val info = call(activity, "user.getPushInfo", mapOf("isChinaDomain" to true)).map
        // aliyun reports pushChannel 1, and the device id must come from the cloud push service
        // and not be null.
        assertEquals(1, info["pushChannel"])
        assertNotNull(PushServiceFactory.getCloudPushService().deviceId)
        assertEquals(PushServiceFactory.getCloudPushService().deviceId, info["pushDeviceId"])
    }

    @Test
    fun fcmMessageShowsANotificationThatOpensAppPushActivity() {
        // Only the pid is set: this path runs without any activity.
        TestApp.mainProcess()
        val service = Robolectric.buildService(AppFcmService::class.java).create().get()
        // The message carries both a pushKey data entry and a title/body notification part.
        service.onMessageReceived(RemoteMessage(mapOf("pushKey" to "order"), RemoteMessage.Notification("Title", "Body")))
        // Exactly one notification must be posted, on default_channel.
        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("default_channel", notification.channelId)
        // Tapping it must open AppPushActivity with pushKey copied into the intent extras.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(AppPushActivity::class.java.name, tap.component!!.className)
        assertEquals("order", tap.getStringExtra("pushKey"))
    }

    @Test
    fun pushWithFlutterActivityIsSentToDart() {
        val activity = TestApp.launch()
        val dart = dartCalls(activity)
        // Push data arrives as a JSON string in extraMap while a Flutter activity is alive.
        val push = Robolectric.buildActivity(AppPushActivity::class.java, Intent().putExtra("extraMap", "{\"pushKey\":\"order\"}")).setup().get()
        // AppPushActivity finishes itself after handing the data on.
        assertTrue(push.isFinishing)
        // Dart must receive one push.openPush call whose arguments are the parsed map.
        assertEquals("push.openPush", dart.single().method)
        assertEquals(mapOf("pushKey" to "order"), dart.single().arguments)
    }

    @Test
    fun pushWithoutExtrasOrPushKeyOnlyFinishes() {
        val activity = TestApp.launch()
        val dart = dartCalls(activity)
        // Two inputs that must be dropped: no extraMap at all, and an extraMap without pushKey.
        for (intent in listOf(Intent(), Intent().putExtra("extraMap", "{\"other\":1}"))) {
            val push = Robolectric.buildActivity(AppPushActivity::class.java, intent).setup().get()
            assertTrue(push.isFinishing)
            // Neither may start an activity, and below neither may reach Dart.
            assertNull(shadowOf(push).nextStartedActivity)
        }
        assertEquals(emptyList<MethodCall>(), dart)
    }

    @Test
    fun aNewFlutterActivityFinishesTheEarlierOne() {
        val first = TestApp.launch()
        val second = TestApp.launch()
        // Launching a second Flutter activity must finish the first, so only one stays alive.
        assertTrue(first.isFinishing)
        assertFalse(second.isFinishing)
    }

    @Test
    fun aliyunClickWithNoActionOpensAppPushActivity() {
        TestApp.mainProcess()
        val app = RuntimeEnvironment.getApplication()
        // A click with empty extras JSON still opens AppPushActivity, started on the context
        // passed to the receiver.
        AliPushReceiver().onNotificationClickedWithNoAction(app, "Title", "Body", "{}")
        assertEquals(AppPushActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun timeZoneChangeIsSentToDart() {
        val activity = TestApp.launch()
        val dart = dartCalls(activity)
        // The broadcast is handled asynchronously, so the test waits for the recorded call.
        activity.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        TestApp.await { dart.isNotEmpty() }
        // Exactly one call, named timeZone.changed.
        assertEquals("timeZone.changed", dart.single().method)
    }
}
