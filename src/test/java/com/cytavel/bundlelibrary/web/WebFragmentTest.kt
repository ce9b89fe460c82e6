package com.cytavel.bundlelibrary.web

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.UbtTestSetup
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The library's web page and the login broadcast it listens to. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebFragmentTest {

    @Test
    fun pageWhoseViewIsGoneHearsALogoutWithoutCrashing() {
        val app = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(app)
        ConfigCenterManager.initialize(app)
        val intent = Intent(app, WebActivity::class.java).putExtra("url", "https://web.example/help")
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val fragment = page.setupImmersiveStatusBar()
        // Detached (as under another page) the fragment lives on without its view and web view.
        page.supportFragmentManager.beginTransaction().detach(fragment).commitNow()

        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.cytavel.login.action"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.isDetached)
    }
}
