package com.cytavel.bundlelibrary.web.hybrid.service

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.cytavel.dbbundle.DbHelper
import com.cytavel.dbbundle.storage.Uinfo
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import com.dalbelio.hybrid.HybridManager
import com.dalbelio.hybrid.HybridServiceLoader
import com.dalbelio.hybrid.control.HybridCode
import com.raizlabs.android.dbflow.config.FlowManager
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The page's "Pay" bridge pays an order through DefaultPayController and hears that it is not paid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridPayServiceTest {

    private val server = MockWebServer()

    @Test
    fun pageOrderLeftUnpaidIsAnsweredAsFailed() {
        server.start()
        val app = RuntimeEnvironment.getApplication()
        ServiceFactory.init(app, NetworkConfig().apply {
            baseUrl = server.url("/").toString()
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }, "pro")
        // A signed-in user with a phone number.
        DbHelper.init(app)
        Uinfo().apply {
            time = 1L
            data = """{"mobile":"13800000000","token":"user-token","key":"user-guid"}"""
        }.save()

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // What the app registers at start, before the first page reads the bridge table.
        HybridServiceLoader.register(HybridPayService::class.java)
        forgetReadTable()
        val webView = WebView(activity)
        val manager = HybridManager()
        manager.init(activity, activity, webView, HybridManager.DEFAULT_FUNC)

        val payData = JSONObject().put("apiAddress", server.url("/carkey/preorder").toString())
            .put("actionName", "carkey.pay").put("amount", "12.00")
            .put("params", JSONObject().put("orderNo", "o-1")).toString()
        val params = JSONObject().put("payTypeList", "[2]").put("payData", payData).toString()
        manager.hybridControl.callNative(
            JSONObject().put("classMap", "Pay").put("method", "showNativePayComponent")
                .put("params", params).put("callbackId", "p1").toString()
        )
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The bridge pays over https, which the local server does not speak: the order stays unpaid.
        val answer = shadowOf(webView).lastLoadedUrl
        assertTrue(answer, answer.startsWith("javascript:callBack(") && answer.contains("\"callbackId\":\"p1\"") &&
            answer.contains("\"code\":${HybridCode.FAIL.code}"))
    }

    @After
    fun tearDown() {
        server.shutdown()
        FlowManager.destroy()
        forgetReadTable()
    }

    // The inflater reads the table once per process; tests share the process, so each starts and ends unread.
    private fun forgetReadTable() {
        Class.forName("com.dalbelio.hybrid.HybridServiceInflater").getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}
