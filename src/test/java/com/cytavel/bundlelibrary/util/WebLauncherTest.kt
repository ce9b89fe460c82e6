package com.cytavel.bundlelibrary.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cytavel.bundlelibrary.web.WebActivity
import com.cytavel.bundlelibrary.web.WebHttpActivity
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.UbtTestSetup
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.DefaultRootUriHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** WebLauncher opens a URL that no route takes in the library's web page, which loads it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebLauncherTest {

    private val url = "https://web.example/help"

    @Test
    fun unroutedUrlOpensTheWebPageWhichLoadsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A router with no route for this URL.
        Router.init(DefaultRootUriHandler(activity))
        WebLauncher.open(activity, url)
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebHttpActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(WebHttpActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = find(page.window.decorView)!!
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun customLaunchFlagsAreTheOnesThePageStartsWith() {
        UbtTestSetup.ensureInit(RuntimeEnvironment.getApplication())
        ConfigCenterManager.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Router.init(DefaultRootUriHandler(activity))
        WebLauncher.openWithLaunchFlags(activity, url, Intent.FLAG_ACTIVITY_NO_HISTORY)
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, started.flags)
    }

    @After
    fun forgetRouter() {
        Router.init(null)
    }

    private fun find(view: View): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
