/*
 * Checks that a page's "Third" bridge call opens WebThirdHttpActivity and that its WebView loads
 * the requested URL. The test registers HybridThirdService, builds a HybridManager over a fresh
 * WebView and sends it the JSON message a page would send. It then idles the main looper and reads
 * the intent the call started. Because the bridge table is read only once, registration must come
 * before the manager is built. forgetReadTable runs both before the manager is built and after the
 * test.
 */
package com.cytavel.bundlelibrary.web.hybrid.service

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cytavel.bundlelibrary.web.WebThirdHttpActivity
import com.dalbelio.hybrid.HybridManager
import com.cytavel.hiubt.UbtTestSetup
import com.dalbelio.hybrid.HybridServiceLoader
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The page's "Third" bridge opens a third party's page in the library's third-party web page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridThirdServiceTest {

    private val url = "https://third.example/auth"

    @Test
    fun pageOpensTheThirdPartysPageWhichLoadsIt() {
        // setup() takes the plain Activity through create, start and resume, so it can act as both
        // context and host for the manager.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The app starts HiUBT before any page reports to it.
        UbtTestSetup.ensureInit(activity)
        // What the app registers at start, before the first page reads the bridge table.
        HybridServiceLoader.register(HybridThirdService::class.java)
        forgetReadTable()
        val manager = HybridManager()
        manager.init(activity, activity, WebView(activity), HybridManager.DEFAULT_FUNC)

        // classMap picks the bridge service and method picks its call. params is nested as a JSON
        // string rather than an object, and callbackId tags the answer.
        manager.hybridControl.callNative(
            JSONObject().put("classMap", "Third").put("method", "openThirdWeb")
                .put("params", JSONObject().put("url", url).toString()).put("callbackId", "t1").toString()
        )
        // Runs whatever the call posted to the main thread, so any startActivity has happened
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Robolectric records started intents instead of launching them, and nextStartedActivity
        // hands back the next one.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebThirdHttpActivity::class.java.name, started.component!!.className)
        // The page is built from that same intent, so it sees whatever the bridge put into it.
        val page = Robolectric.buildActivity(WebThirdHttpActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // lastLoadedUrl is the last URL the shadow saw passed to loadUrl. find returns null, and
        // the !! fails, if the page has no WebView.
        assertEquals(url, shadowOf(find(page.window.decorView)!!).lastLoadedUrl)
    }

    // The inflater reads the table once per process; tests share the process, so each starts and ends unread.
    @After
    fun forgetReadTable() {
        // mInstance is static, hence the null receiver. Nulling it drops the cached table.
        Class.forName("com.dalbelio.hybrid.HybridServiceInflater").getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * Searches depth-first in child order and returns the first WebView met, or null when the tree
     * holds none.
     */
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
