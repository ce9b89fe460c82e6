/*
 * Exercises the share and system bridges through a HybridManager set up on a plain WebView. Each
 * test calls callNative with the same JSON a page sends: classMap names the bridge, method the
 * call, params a JSON string and callbackId the reply tag. A bridge answers by loading a
 * javascript: URL into the web view, which is read back from its shadow after idling the main
 * looper. registerBridges registers both services and clears the inflater's cached table so the
 * manager reads it afresh; forgetReadTable runs again after each test.
 */
package com.cytavel.bundlelibrary.web

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView
import com.cytavel.bundlelibrary.web.hybrid.service.HybridShareService
import com.cytavel.bundlelibrary.web.hybrid.service.HybridSystemService
import com.dalbelio.hybrid.HybridManager
import com.dalbelio.hybrid.HybridServiceLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The library's bridges as a page reaches them through AppFunctions.callNative. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridBridgesTest {

    @Test
    fun pageOpensTheShareSheetAndHearsTheChannelsResult() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        registerBridges()
        val webView = WebView(activity)
        val manager = HybridManager()
        manager.init(activity, activity, webView, HybridManager.DEFAULT_FUNC)

        // The quotes are escaped because params travels as a JSON string inside the call's JSON.
        // shareParty lists channel numbers, and the view tagged 1 below is one of them.
        val params = """{\"shareParty\":[1,2,6],\"shareUrl\":\"https://web.example/invite\",""" +
            """\"title\":\"Ride with me\",\"linkUrl\":\"https://web.example/invite\"}"""
        manager.hybridControl.callNative(
            """{"classMap":"Share","method":"initDirectShare","params":"$params","callbackId":"s1"}"""
        )
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(webView).lastLoadedUrl
        // This first reply, with code 0, answers initDirectShare itself; the channel's result
        // comes later as a separate call.
        assertTrue(answer, answer.contains("\"callbackId\":\"s1\"") && answer.contains("\"code\":0"))

        // The sheet lives in a dialog; find walks that dialog's window for the ShareAllView and
        // returns null if it is absent.
        val sheet = find(ShadowDialog.getLatestDialog().window!!.decorView) as ShareAllView?
        assertNotNull(sheet)
        // WeChat has no app id here: ckshare reports the share as failed, and the page hears it.
        sheet!!.findViewWithTag<View>(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val result = shadowOf(webView).lastLoadedUrl
        // The channel's result reaches the page through userShareCallBack, here with code -1.
        assertTrue(result, result.contains("userShareCallBack") && result.contains("\"code\":-1"))
    }

    @Test
    fun pageGetsTheSameSessionIdFromSystemUtilEachTime() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        registerBridges()
        val webView = WebView(activity)
        val manager = HybridManager()
        manager.init(activity, activity, webView, HybridManager.DEFAULT_FUNC)

        // Makes two calls with different callbackIds; each is idled and matched to its own reply
        // before its ssid is pulled out.
        val ids = (1..2).map {
            manager.hybridControl.callNative("""{"classMap":"SystemUtil","method":"getSSID","params":"","callbackId":"id$it"}""")
            shadowOf(Looper.getMainLooper()).idle()
            val answer = shadowOf(webView).lastLoadedUrl
            assertTrue(answer, answer.contains("\"callbackId\":\"id$it\""))
            // \w+ inside the quotes captures the whole id; if the reply has no ssid, find returns
            // null and the test fails.
            Regex("\"ssid\":\"(\\w+)\"").find(answer)!!.groupValues[1]
        }
        // A 32-character id that comes back unchanged on the second call shows the value is kept,
        // not made anew per call.
        assertEquals(32, ids[0].length)
        assertEquals(ids[0], ids[1])
    }

    // What the app registers at start, before the first page reads the bridge table.
    private fun registerBridges() {
        HybridServiceLoader.register(HybridShareService::class.java)
        HybridServiceLoader.register(HybridSystemService::class.java)
        // Must follow the register calls, so the next read includes both services.
        forgetReadTable()
    }

    // The inflater reads the table once per process; tests share the process, so each starts and ends unread.
    @After
    fun forgetReadTable() {
        // Reflection nulls the inflater's singleton, so the next bridge lookup reads the table
        // again.
        Class.forName("com.dalbelio.hybrid.HybridServiceInflater").getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    private fun find(view: View): View? {
        // Depth-first search that returns the first ShareAllView found, or null.
        if (view is ShareAllView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
