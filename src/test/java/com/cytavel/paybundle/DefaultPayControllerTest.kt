/*
 * Sends a page-order payment through DefaultPayController to a MockWebServer, then checks the
 * callback sequence and the JSON body of the request. setUp starts the server and points
 * ServiceFactory at it with signing off, and tearDown shuts it down. The test enqueues one unpaid
 * answer and configures the controller's credentials, location, sandbox flag and pay config. It
 * then calls pay and idles the main looper so the callbacks posted there run before the
 * assertions.
 */
package com.cytavel.paybundle

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import com.cytavel.paybundle.model.entity.HBPayData
import com.talrelia.cknetworking.util.JsonUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
class DefaultPayControllerTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        val config = NetworkConfig().apply {
            baseUrl = server.url("/").toString()
            platformId = "P-7"
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }
        // ServiceFactory has to be initialised before any controller sends, because it builds the
        // services the request goes through.
        ServiceFactory.init(RuntimeEnvironment.getApplication(), config, "pro")
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun pageOrderGoesThroughTheCarKeyModuleAndTheUnpaidAnswerComesBack() {
        // The only answer queued is a non-zero code. The test expects that code and its msg to
        // reach onPayResult unchanged, as 3001 and "order not paid".
        server.enqueue(MockResponse().setBody("""{"code":3001,"msg":"order not paid"}"""))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<String>()
        val controller: PayController = DefaultPayController(activity).apply {
            setCredentials("user-token", "user-guid")
            setLocationInfo("0571", "330106", "62")
            setSandbox(true)
            // The preorder URL points at the mock server, so the pay request is recorded there.
            initPayConfig(server.url("/carkey/preorder").toString(), "6.1.0", "ch-9")
        }
        // payType is set after parsing. Per the test name, this value sends the order through the
        // car key module.
        val payData = JsonUtils.fromJson(
            """{"actionName":"carkey.pay","amount":"12.00","params":{"orderNo":"o-1"}}""", HBPayData::class.java
        ).apply { payType = 2 }

        controller.pay(payData, object : PayController.PayCallback {
            override fun onPayStart() {
                results.add("start")
            }

            override fun onPayResult(payStatus: Int, message: String?) {
                results.add("result:$payStatus:$message")
            }
        })
        // Runs everything posted to the main looper, including the pay callbacks, before the
        // results are read.
        shadowOf(Looper.getMainLooper()).idle()

        // Start comes first and the result second, each exactly once.
        assertEquals(listOf("start", "result:3001:order not paid"), results)
        // The recorded body shows where each input lands. actionName goes out as action, and the
        // params entry orderNo appears at the top level. The second location value becomes adCode,
        // and the credential pair goes out as token and ticket.
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("carkey.pay", body.getString("action"))
        assertEquals("o-1", body.getString("orderNo"))
        assertEquals("330106", body.getString("adCode"))
        assertEquals("user-token", body.getString("token"))
        assertEquals("user-guid", body.getString("ticket"))
    }
}
