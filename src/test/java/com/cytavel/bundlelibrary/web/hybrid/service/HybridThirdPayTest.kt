package com.cytavel.bundlelibrary.web.hybrid.service

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.dbbundle.DbHelper
import com.cytavel.dbbundle.storage.LoginInfo
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import com.dalbelio.hybrid.HybridManager
import com.dalbelio.hybrid.HybridServiceLoader
import com.dalbelio.hybrid.control.HybridCode
import com.dalbelio.module.pay.preorder.WXPreOrder
import com.raizlabs.android.dbflow.config.FlowManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The page's "Third" bridge sets AllPay up on the app's API server and pays a third party's order through it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridThirdPayTest {

    private val server = MockWebServer()

    @Test
    fun thirdPartyOrderLeftUnpaidIsAnsweredAsFailed() {
        server.start()
        server.enqueue(MockResponse().setBody("""{"code":5001,"msg":"order not paid"}"""))
        val app = RuntimeEnvironment.getApplication()
        ServiceFactory.init(app, NetworkConfig().apply {
            baseUrl = server.url("/api").toString()
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }, "pro")
        DbHelper.init(app)
        LoginInfo().apply { userId = "u1"; token = "user-token" }.save()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HybridServiceLoader.register(HybridThirdService::class.java)
        forgetReadTable()
        val webView = WebView(activity)
        val manager = HybridManager()
        manager.init(activity, activity, webView, HybridManager.DEFAULT_FUNC)

        val order = """{"payType":"001","paySource":"OYO","payNumbers":"12.00",
            "payOrderInfo":{"transactionSn":"t-1"},"payAliData":"alipay-order-1"}"""
        manager.hybridControl.callNative(
            JSONObject().put("classMap", "Third").put("method", "arouseThirdPayModule")
                .put("params", order).put("callbackId", "t1").toString()
        )
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val answer = shadowOf(webView).lastLoadedUrl
        assertTrue(answer, answer.contains("\"callbackId\":\"t1\"") && answer.contains("\"code\":${HybridCode.FAIL.code}"))
        val request = server.takeRequest()
        assertEquals("/api", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("com.alphapay.paymentOrder.getPaymentInfo", body.getString("action"))
        assertEquals("t-1", body.getString("tradeNo"))

        // The page asks for the WeChat app id that WeChat Pay registers with.
        manager.hybridControl.callNative(
            JSONObject().put("classMap", "Third").put("method", "getWXPayAppId").put("callbackId", "t2").toString()
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.contains("\"payWXAppId\":\"${WXPreOrder.APP_ID}\""))
    }

    @After
    fun tearDown() {
        server.shutdown()
        FlowManager.destroy()
        AllPayConfigManager.config = null
        forgetReadTable()
    }

    // The inflater reads the table once per process; tests share the process, so each starts and ends unread.
    private fun forgetReadTable() {
        Class.forName("com.dalbelio.hybrid.HybridServiceInflater").getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}
