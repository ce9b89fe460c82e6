/*
 * Sets up a hybrid page with a real web view and HybridManager, then sends calls into the bridge
 * as the page's script would. A call whose classMap names a registered service runs that method,
 * which here stores the params text on the web view. A call with an unknown classMap gets an error
 * answer, evaluated as script on the page. Some of the work runs off the main thread, so waitFor
 * polls while idling the main looper.
 */
package com.dalbelio.hybrid

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.HbWebManager
import com.cytavel.hb.web.WebApi
import com.cytavel.hb.web.hybrid.service.OhoRealmHybridService
import com.sankuai.waimai.router.Router
import com.cytavel.hb.web.view.OhoWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A page's AppFunctions.callNative(json) reaches the @HybridMethod its classMap and method name, or is answered with an error. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridBridgeTest {

    @Test
    fun callNativeReachesTheBridgeMethodAndAnUnknownClassMapIsAnswered() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // What the app registers at start: the container behind HbWebFacade and its bridges.
        Router.registerService(WebApi::class.java, "oho", HbWebManager::class.java, true)
        HybridServiceLoader.register(OhoRealmHybridService::class.java)
        val webView = OhoWebView(activity)
        val manager = HybridManager()
        manager.init(activity, activity, webView, HybridManager.DEFAULT_FUNC)
        // The first call waits until the facade reports a performance callback.
        waitFor { HbWebFacade.getPerformanceCallback() != null }

        // params is JSON text nested inside the JSON, so the method receives it as text and
        // tianqiPerformance holds it unchanged.
        manager.hybridControl.callNative(
            """{"classMap":"OhoRealmHybridService","method":"monitorWebContainerPerformance",""" +
                """"params":"{\"fcp\":120}","callbackId":"cb1"}"""
        )
        waitFor { webView.tianqiPerformance != null }
        assertEquals("{\"fcp\":120}", webView.tianqiPerformance)

        manager.hybridControl.callNative("""{"classMap":"NoSuchBridge","method":"x","params":"","callbackId":"cb2"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(webView).lastEvaluatedJavascript
        // The answer carries the caller's callbackId and code -3 for a classMap that has no
        // bridge.
        assertTrue(answer, answer.startsWith("javascript:callBack("))
        assertTrue(answer, answer.contains("\"callbackId\":\"cb2\"") && answer.contains("\"code\":-3"))
    }

    private fun waitFor(condition: () -> Boolean) {
        // It polls for up to 10,000 ms, 20 ms apart (about 500 polls), before failing with "timed
        // out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
