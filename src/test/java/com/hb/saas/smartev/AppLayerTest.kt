/*
 * Calls ThemeConfigHelper and sends the broadcast directly, with no app start behind them.
 */
package com.hb.saas.smartev

import android.app.Application
import android.content.Intent
import com.hb.saas.smartev.helper.ThemeConfigHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * App-layer jobs on their own, under a plain Application: the theme store and the notification receiver the
 * manifest declares. (SaaSEVAppStartTest runs the whole start.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLayerTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun themeIsSeededFromAssetsThenUpdatedAndKeptInTheDatabase() {
        // Seeding fills the store from assets, and that asset's switchColor is the first value
        // read.
        ThemeConfigHelper.initConfig(app)
        assertEquals("#FF38C248", JSONObject(ThemeConfigHelper.getConfig(app)).getString("switchColor"))

        assertTrue(ThemeConfigHelper.updateConfig(app, JSONObject().put("switchColor", "#FF000000").toString()))
        // Clearing the cache makes the next read come from the database, which shows the update
        // was stored.
        ThemeConfigHelper.clearCache()
        assertEquals("#FF000000", JSONObject(ThemeConfigHelper.getConfig(app)).getString("switchColor"))

        // Text that is not a JSON object is refused and leaves the theme as it was.
        assertFalse(ThemeConfigHelper.updateConfig(app, "[1]"))
        assertEquals("#FF000000", JSONObject(ThemeConfigHelper.getConfig(app)).getString("switchColor"))
    }

    @Test
    fun openedNotificationRelaunchesTheApp() {
        // setPackage limits the broadcast to this app, whose manifest receiver handles it once the
        // looper is idled.
        app.sendBroadcast(Intent("cytavel.notification.opened").setPackage(app.packageName))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The start is recorded on the application, and its target is the splash activity.
        val launched = shadowOf(app).nextStartedActivity
        assertEquals("com.hb.saas.smartev.SaaSEVSplashActivity", launched.component?.className)
    }
}
