/*
 * Runs the car key pay module against a local MockWebServer. ServiceFactory is pointed at that
 * server before each test, and the server is shut down after it. Each pay callback appends a
 * tagged string to results, so one list records which callbacks fired and with what values. A
 * pre-order is posted to the URL given to registerParam, and its answer reaches onPreFailure. With
 * showDetail set, the module opens PayDetailActivity instead, and both that page and the WeChat
 * entry page finish on a successful pay response.
 */
package com.dalbelio.module.pay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import com.dalbelio.module.pay.intf.IPayCallback
import com.dalbelio.module.wxapi.WXPayActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarkeyPayModuleTest {

    private val server = MockWebServer()
    private val results = mutableListOf<String>()
    /**
     * The tags are "pre" for a pre-order success, "fail" with code and message, and "result" with
     * the pay code.
     */
    private val callback = object : IPayCallback {
        override fun onPreSuccess(orderId: String?, order: String?) {
            results.add("pre:$orderId")
        }

        override fun onPreFailure(code: Int, msg: String?) {
            results.add("fail:$code:$msg")
        }

        override fun onPayResult(context: Context?, code: Int) {
            results.add("result:$code")
        }
    }

    @Before
    fun setUp() {
        server.start()
        val config = NetworkConfig().apply {
            baseUrl = server.url("/").toString()
            platformId = "P-7"
            // Signing is off, so the tests can read request bodies as plain JSON.
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }
        ServiceFactory.init(RuntimeEnvironment.getApplication(), config, "pro")
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun module(activity: Activity) = CarkeyPayModuleCore(activity).apply {
        // The pre-order URL is on the local server, so its path can be checked below.
        registerParam(server.url("/carkey/preorder").toString(), "1.0.0", "ch-9")
        registerTokenKey("user-token", "rc4-key")
    }

    @Test
    fun alipayPreOrderIsPostedAndTheUnpaidAnswerComesBack() {
        server.enqueue(MockResponse().setBody("""{"code":3001,"msg":"order not paid"}"""))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // payType 2 makes the module send aliAction as the body's action, and the fields of param
        // appear at the top level of the body.
        module(activity).doPay("""{"payType":2,"aliAction":"carkey.pay.ali","param":{"orderNo":"o-1"}}""", callback)
        // Idling runs any callbacks queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("fail:3001:order not paid"), results)
        val recorded = server.takeRequest()
        assertEquals("/carkey/preorder", recorded.path)
        val body = JSONObject(recorded.body.readUtf8())
        assertEquals("carkey.pay.ali", body.getString("action"))
        assertEquals("o-1", body.getString("orderNo"))
        assertEquals("user-token", body.getString("token"))
    }

    @Test
    fun detailPageClosesWhenWeChatReportsThePayment() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        module(activity).doPay(
            """{"showDetail":true,"showPayType":true,"payTypeShow":0,"wxAction":"carkey.pay.wx",
               "aliAction":"carkey.pay.ali","title":"Car key","price":"12.00"}""", callback
        )
        // showDetail opens the detail page, which is built here from that same intent, as the
        // system would start it.
        val detailIntent = shadowOf(activity).nextStartedActivity
        val detail = Robolectric.buildActivity(PayDetailActivity::class.java, detailIntent).setup().get()

        val wxEntry = Robolectric.buildActivity(WXPayActivity::class.java).setup().get()
        // errCode 0 is WeChat's success code; the module reports it to onPayResult as 0 and closes
        // both pages.
        wxEntry.onResp(PayResp().apply { errCode = 0 })
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(detail.isFinishing)
        assertTrue(wxEntry.isFinishing)
        assertEquals(listOf("result:0"), results)
    }

    @Test
    fun preOrderResultSentThroughTheModuleReachesTheCallbackOnTheDetailPath() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val module = module(activity)
        module.doPay(
            """{"showDetail":true,"showPayType":true,"payTypeShow":0,"wxAction":"carkey.pay.wx",
               "aliAction":"carkey.pay.ali","title":"Car key","price":"12.00"}""", callback
        )

        // A pre-order answer handed straight to the module, with no request made, is parsed into
        // code and message for onPreFailure.
        module.sendPreOrderResult(2, """{"code":3001,"msg":"order not paid"}""", callback)

        assertEquals(listOf("fail:3001:order not paid"), results)
    }
}
