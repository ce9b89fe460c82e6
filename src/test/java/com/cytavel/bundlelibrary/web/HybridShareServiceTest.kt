package com.cytavel.bundlelibrary.web

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView
import com.cytavel.bundlelibrary.web.hybrid.service.HybridShareService
import com.dalbelio.hybrid.HybridManager
import com.dalbelio.hybrid.HybridServiceLoader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A page's Share.initDirectShare opens the share sheet; a channel's result goes back to the page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridShareServiceTest {

    @Test
    fun pageOpensTheShareSheetAndHearsTheChannelsResult() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HybridServiceLoader.register(HybridShareService::class.java)
        val webView = WebView(activity)
        val manager = HybridManager()
        manager.init(activity, activity, webView, HybridManager.DEFAULT_FUNC)

        val params = """{\"shareParty\":[1,2,6],\"shareUrl\":\"https://web.example/invite\",""" +
            """\"title\":\"Ride with me\",\"linkUrl\":\"https://web.example/invite\"}"""
        manager.hybridControl.callNative(
            """{"classMap":"Share","method":"initDirectShare","params":"$params","callbackId":"s1"}"""
        )
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(webView).lastLoadedUrl
        assertTrue(answer, answer.contains("\"callbackId\":\"s1\"") && answer.contains("\"code\":0"))

        val sheet = find(ShadowDialog.getLatestDialog().window!!.decorView) as ShareAllView?
        assertNotNull(sheet)
        // WeChat has no app id here: ckshare reports the share as failed, and the page hears it.
        sheet!!.findViewWithTag<View>(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val result = shadowOf(webView).lastLoadedUrl
        assertTrue(result, result.contains("userShareCallBack") && result.contains("\"code\":-1"))
    }

    private fun find(view: View): View? {
        if (view is ShareAllView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
