/*
 * Creates HMSNotificationActivity with a JSON extra under "JMessageExtra" and checks that the
 * activity finishes during creation. It also checks that a broadcast carries the notification's
 * n_extras and a push-channel label. Once the main looper runs, the app's receiver for that
 * broadcast must start the app's splash activity. UBT is initialised first because the tap is also
 * reported there.
 */
package com.cytavel.push.jpush.channel

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.cytavel.hiubt.UbtTestSetup
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tap on a vendor-channel notification, as JPush hands it to the manifest's activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationTapTest {

    @Test
    fun tapHandsTheExtrasToTheAppWhichRelaunchesAndTheWindowCloses() {
        val app: Application = RuntimeEnvironment.getApplication()
        // As the app starts it: the tap is also reported to UBT.
        UbtTestSetup.ensureInit(app)
        val tap = Intent(app, HMSNotificationActivity::class.java).putExtra(
            "JMessageExtra", """{"msg_id":"m1","rom_type":2,"n_extras":{"page":"/ride"}}"""
        )
        // Only create() runs, so isFinishing being true means the activity ends itself while it is
        // being created.
        val window = Robolectric.buildActivity(HMSNotificationActivity::class.java, tap).create().get()
        assertTrue(window.isFinishing)

        // single fails unless exactly one broadcast has this action.
        val opened = shadowOf(app).broadcastIntents.single { it.action == "cytavel.notification.opened" }
        // content_notification_msg carries the n_extras object, so its "page" is "/ride".
        assertEquals("/ride", JSONObject(opened.getStringExtra("content_notification_msg")!!).getString("page"))
        // For rom_type 2 in the extra, this is the expected channel label.
        assertEquals("极光推送-HUAWEI", opened.getStringExtra("push_channel"))
        // The app's receiver (declared for that action) brings the app to the front.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity returns the first activity start recorded on the app. A null
        // component makes the comparison fail.
        assertEquals("com.hb.saas.smartev.SaaSEVSplashActivity", shadowOf(app).nextStartedActivity.component?.className)
    }
}
