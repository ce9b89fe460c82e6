/*
 * Tests the payment bridges by registering one per test on a HybridManager over a plain WebView,
 * with the networking layer pointed at a local MockWebServer. openPage must run first: it
 * initialises ServiceFactory and DbHelper, so user records saved afterwards land in the database.
 * It also sets the webView and manager fields that call() uses. call() sends the JSON and polls
 * until the web view's last loaded URL changes, returning the bridge's javascript: reply. tearDown
 * shuts the server, destroys the database manager, and clears AllPay's config and the cached
 * bridge table.
 */
package com.cytavel.bundlelibrary.web.hybrid.service

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.dbbundle.DbHelper
import com.cytavel.dbbundle.storage.LoginInfo
import com.cytavel.dbbundle.storage.Uinfo
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import com.cytavel.paybundle.R as PayR
import com.dalbelio.hybrid.BaseHybridService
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The page's payment bridges: "Pay" pays an order through DefaultPayController, "Third" sets AllPay up on the app's API
 * server and pays a third party's order through it; both hear that the order is not paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridPayServiceTest {

    private val server = MockWebServer().apply { start() }
    /**
     * Set by openPage; reading them before it has run throws.
     */
    private lateinit var webView: WebView
    private lateinit var manager: HybridManager

    /** The "Pay" page opened for a signed-in user with a phone number. */
    private fun openPayPageSignedIn() {
        openPage(HybridPayService::class.java, "/")
        // Saved after openPage because the database is only set up there; data holds the user's
        // JSON as a string.
        Uinfo().apply {
            time = 1L
            data = """{"mobile":"13800000000","token":"user-token","key":"user-guid"}"""
        }.save()
    }

    @Test
    fun pageOrderLeftUnpaidIsAnsweredAsFailed() {
        openPayPageSignedIn()

        // payData is a JSON string nested inside params. It points the pre-order at the local
        // server, with an action name, an amount and the order's own params.
        val payData = JSONObject().put("apiAddress", server.url("/carkey/preorder").toString())
            .put("actionName", "carkey.pay").put("amount", "12.00")
            .put("params", JSONObject().put("orderNo", "o-1")).toString()
        // payTypeList is a string holding a JSON array; it lists one type here.
        val params = JSONObject().put("payTypeList", "[2]").put("payData", payData).toString()
        val answer = call(JSONObject().put("classMap", "Pay").put("method", "showNativePayComponent")
            .put("params", params).put("callbackId", "p1"))

        // The bridge pays over https, which the local server does not speak: the order stays unpaid.
        assertTrue(answer, answer.startsWith("javascript:callBack(") && answer.contains("\"callbackId\":\"p1\"") &&
            answer.contains("\"code\":${HybridCode.FAIL.code}"))
    }

    @Test
    fun payTypeChosenInTheSheetClosesTheSheet() {
        openPayPageSignedIn()

        val payData = JSONObject().put("apiAddress", server.url("/carkey/preorder").toString())
            .put("actionName", "carkey.pay").put("amount", "12.00").toString()
        // Two types, so there is a choice to make in the sheet.
        val params = JSONObject().put("payTypeList", "[2,1]").put("payData", payData).toString()
        // Sent directly rather than through call(), since no reply is awaited before the sheet is
        // used.
        manager.hybridControl.callNative(JSONObject().put("classMap", "Pay").put("method", "showNativePayComponent")
            .put("params", params).put("callbackId", "p2").toString())
        shadowOf(Looper.getMainLooper()).idle()

        // Once a type is chosen the sheet closes, so a second tap cannot start the payment again.
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(PayR.id.pay_submit_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isShowing)
    }

    @Test
    fun thirdPartyOrderLeftUnpaidIsAnsweredAsFailed() {
        // The only reply queued: the payment-info request gets a non-zero code, which the bridge
        // answers as FAIL.
        server.enqueue(MockResponse().setBody("""{"code":5001,"msg":"order not paid"}"""))
        openPage(HybridThirdService::class.java, "/api")
        LoginInfo().apply { userId = "u1"; token = "user-token" }.save()

        // payOrderInfo.transactionSn is the value that must come back as tradeNo in the request
        // body.
        val order = """{"payType":"001","paySource":"OYO","payNumbers":"12.00",
            "payOrderInfo":{"transactionSn":"t-1"},"payAliData":"alipay-order-1"}"""
        val answer = call(JSONObject().put("classMap", "Third").put("method", "arouseThirdPayModule")
            .put("params", order).put("callbackId", "t1"))

        assertTrue(answer, answer.contains("\"callbackId\":\"t1\"") && answer.contains("\"code\":${HybridCode.FAIL.code}"))
        // takeRequest waits for the one request the bridge made; its path and body show the API
        // base URL and the action used.
        val request = server.takeRequest()
        assertEquals("/api", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("com.alphapay.paymentOrder.getPaymentInfo", body.getString("action"))
        assertEquals("t-1", body.getString("tradeNo"))

        // The page asks for the WeChat app id that WeChat Pay registers with.
        val appId = call(JSONObject().put("classMap", "Third").put("method", "getWXPayAppId").put("callbackId", "t2"))
        // The reply must carry the same WXPreOrder.APP_ID constant that the payment module uses.
        assertTrue(appId, appId.contains("\"payWXAppId\":\"${WXPreOrder.APP_ID}\""))
    }

    @Test
    fun thirdPartyPayInfoRefusedIsAnsweredAsFailed() {
        server.enqueue(MockResponse().setBody("""{"code":5001,"msg":"order not found"}"""))
        openPage(HybridThirdPayServie::class.java, "/api")
        LoginInfo().apply { userId = "u1"; token = "user-token" }.save()

        // The queued refusal of this PAY request is answered to the page with state -1.
        val params = """{"type":"PAY","serialNumber":"s-1","thirdCode":"OYO"}"""
        val answer = call(JSONObject().put("classMap", "ThirdPay").put("method", "aliPayOrSign")
            .put("params", params).put("callbackId", "a1"))

        assertTrue(answer, answer.contains("\"callbackId\":\"a1\"") && answer.contains("\"state\":-1"))
    }

    /** The app's API server is the local one; the bridge is registered as the app does at start, before the page reads the table. */
    private fun openPage(bridge: Class<out BaseHybridService>, apiPath: String) {
        val app = RuntimeEnvironment.getApplication()
        // baseUrl is the local server at the test's path, so requests arrive there; signing is
        // turned off.
        ServiceFactory.init(app, NetworkConfig().apply {
            baseUrl = server.url(apiPath).toString()
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }, "pro")
        DbHelper.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HybridServiceLoader.register(bridge)
        // Comes after register, so the bridge table is read again with this bridge in it.
        forgetReadTable()
        webView = WebView(activity)
        manager = HybridManager()
        manager.init(activity, activity, webView, HybridManager.DEFAULT_FUNC)
    }

    /** Calls the bridge as the page's script does and waits for the `callBack(...)` it sends to the page. */
    private fun call(json: JSONObject): String {
        // The reply is detected as a change in the last loaded URL, so the value before the call
        // is kept.
        val before = shadowOf(webView).lastLoadedUrl
        manager.hybridControl.callNative(json.toString())
        // Waits up to 5 seconds, sleeping 50 ms and idling the main looper each round, since the
        // reply may come from a request that posts back to the main looper.
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(webView).lastLoadedUrl == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // On timeout this returns the old URL, or an empty string if nothing was ever loaded, so
        // the caller's assertions fail.
        return shadowOf(webView).lastLoadedUrl.orEmpty()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Destroys the database manager, so the next DbHelper.init starts fresh.
        FlowManager.destroy()
        // AllPay's config is static; clearing it makes the next Third test set it up again.
        AllPayConfigManager.config = null
        forgetReadTable()
    }

    // The inflater reads the table once per process; tests share the process, so each starts and ends unread.
    private fun forgetReadTable() {
        Class.forName("com.dalbelio.hybrid.HybridServiceInflater").getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}
