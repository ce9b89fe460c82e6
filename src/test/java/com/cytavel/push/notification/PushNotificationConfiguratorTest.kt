/*
 * Stores a maker code in shared preferences, starts PushClient, and checks the JPush notification
 * builders registered under ids 112, 203 and 207. Each must use the expected custom layout, and
 * 112 also the expected icon. The test also checks that the layout really contains an ImageView at
 * the builder's icon id. PushRegister's static instance is cleared by reflection before init, so
 * the register binds to this test's application.
 */
package com.cytavel.push.notification

import android.app.Application
import android.view.LayoutInflater
import android.widget.ImageView
import cn.jpush.android.api.JPushInterface
import com.cytavel.publicbundle.preference.PreferenceHelper
import com.cytavel.push.PushClient
import com.cytavel.push.jpush.PushRegister
import com.cytavel.pushbundle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Starting push registers the notification styles of the phone maker that the app stored. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushNotificationConfiguratorTest {

    @Test
    fun pushStartRegistersTheMakersNotificationStyles() {
        val app: Application = RuntimeEnvironment.getApplication()
        // The push register keeps the application of its first start; this test's app is a new one.
        PushRegister::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Written before init, because the start reads the stored maker code to pick the styles.
        PreferenceHelper.getInstance(app, "sp_hello_bike_app").putString("key_sp_push_firm", "HW")

        PushClient.init(app)

        val custom = JPushInterface.getPushNotificationBuilder(112)
        assertEquals(R.layout.jpush_customer_notitfication_layout_xm, custom.layout)
        assertEquals(R.drawable.jpush_hello_log_light, custom.layoutIconDrawable)
        // Inflating the layout and finding the icon view proves the builder's layout and icon id
        // belong together. findViewById returns null when the id is missing.
        assertNotNull(LayoutInflater.from(app).inflate(custom.layout, null).findViewById<ImageView>(custom.iconId))
        assertEquals(R.layout.jpush_customer_notitfication_layout_07c160, JPushInterface.getPushNotificationBuilder(203).layout)
        assertEquals(R.layout.jpush_customer_notitfication_layout_f72626, JPushInterface.getPushNotificationBuilder(207).layout)
    }
}
