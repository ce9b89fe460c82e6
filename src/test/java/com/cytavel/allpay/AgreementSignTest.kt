/*
 * Robolectric tests that drive AllPay's agreement sign, unsign and deposit-freeze flows against a
 * MockWebServer gateway, checking both what each flow posts and what it reports to a SignCallback.
 * setUp points ServiceFactory and AllPayConfigManager at the same server URL, so every request a
 * flow makes is answered from the responses queued beforehand, in request order. Outcomes are
 * collected as strings in a shared list. awaitResult and awaitHelperPage pump the paused main
 * looper while the network work on other threads finishes. tearDown shuts the server and clears
 * the config, so no later test reaches it.
 */
package com.cytavel.allpay

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.cytavel.allpay.freeze.FreezeModel
import com.cytavel.allpay.init.AllPayConfig
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.sign.SignCallback
import com.cytavel.allpay.sign.activity.SignHelperActivity
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.ZMFreezeError
import com.cytavel.hiubt.UbtTestSetup
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.model.entity.UnSignContractBean
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.NetworkingFacade
import com.cytavel.networking.http.core.ServiceFactory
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgreementSignTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts with its own server and
     * an empty response queue.
     */
    private val server = MockWebServer()
    /**
     * Each callback call appends one entry, so asserting an exact list checks both the outcome and
     * that only one report arrived before the wait ended.
     */
    private val results = mutableListOf<String>()
    private val callback = object : SignCallback {
        override fun onSuccess() {
            results.add("success")
        }

        override fun onFailure(code: Int, msg: String) {
            // Only the code is recorded; tests compare it with the error enums' codes and ignore
            // the message text.
            results.add("failure:$code")
        }
    }

    @Before
    fun setUp() {
        server.start()
        // The same URL goes to ServiceFactory's base URL and to the Retrofit selector below, so
        // requests made through either path reach this server.
        val gateway = server.url("/gateway").toString()
        ServiceFactory.init(RuntimeEnvironment.getApplication(), NetworkConfig().apply {
            baseUrl = gateway
            platformId = "P-7"
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }, "pro")
        // The Retrofit built here targets the mock gateway; tearDown sets config back to null so a
        // later test never keeps a Retrofit pointing at a server that has been shut down.
        AllPayConfigManager.config = AllPayConfig().apply {
            retrofit = NetworkingFacade.create(object : BaseUrlSelector() {
                override fun url() = gateway
                // Left empty: the selector only ever returns the one mock URL.
                override fun onTestFailed() {}
            })
        }
    }

    @After
    fun tearDown() {
        server.shutdown()
        AllPayConfigManager.config = null
    }

    private fun awaitResult() {
        // Waits up to 5000 ms; on timeout it returns quietly and the caller's assertEquals then
        // fails on the empty list, which shows that no report arrived.
        val deadline = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            // idleFor advances the paused main looper by 100 ms so posted and delayed callbacks
            // run; the sleep gives the real network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Starts [pay] from a page and returns the helper page that it opens once the gateway has answered. */
    private fun awaitHelperPage(pay: (Activity) -> Unit): Intent? {
        // setup() takes the page through create, start and resume, so it can start the helper page
        // the way a visible page would.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        pay(activity)
        val deadline = System.currentTimeMillis() + 5000
        var started: Intent? = null
        // Stops at the first started page; a null return means the gateway answer never led to a
        // helper page within 5 s, and the callers' !! then fails.
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity takes the intent off the shadow's queue, so a later call sees
            // only pages started after it.
            started = shadowOf(activity).nextStartedActivity
            Thread.sleep(20)
        }
        return started
    }

    @Test
    fun cancellingTheAgreementIsSentToTheGateway() {
        // Unsigning makes exactly one request, so one queued answer is enough; data "unsigned"
        // with code 0 should lead to onSuccess.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":"unsigned"}"""))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        AllPay.unsignContract(activity, UnSignContractBean().apply {
            businessType = "EV_RIDE"
            sceneType = "PFP"
            unsignReason = "user"
        }, callback)
        awaitResult()

        assertEquals(listOf("success"), results)
        // takeRequest returns requests in the order they arrived; the body is a JSON object
        // holding the action name next to the bean's fields.
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("user.account.aliPayAgreementUnsign", body.getString("action"))
        assertEquals("EV_RIDE", body.getString("businessType"))
    }

    @Test
    fun signingOpensAlipayAndAnUnsignedAnswerIsAFailure() {
        // The first answer hands back the sign params for the helper page; the second answers the
        // record query made after the user returns, with an empty list.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":"sign-params-1"}"""))
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":[]}"""))
        val helperIntent = awaitHelperPage { activity ->
            AllPay.signContract(activity, SignContractBean().apply {
                signChannel = "alipay"
                businessType = "EV_RIDE"
                sceneType = "PFP"
            }, callback)
        }
        // The sign params come back unchanged as the helper page's KEY_CHARGE_INFO extra.
        assertEquals("sign-params-1", helperIntent!!.getStringExtra(SignHelperActivity.KEY_CHARGE_INFO))
        assertEquals(JSONObject(server.takeRequest().body.readUtf8()).getString("action"), "user.account.aliPayAgreementSign")

        // The helper hands the sign params to Alipay; the user comes back and the gateway is asked.
        val helper = Robolectric.buildActivity(SignHelperActivity::class.java, helperIntent).setup()
        // On setup the helper starts the next page at once, with the sign params inside its data
        // URI.
        val alipay = shadowOf(helper.get()).nextStartedActivity
        assertTrue(alipay.dataString!!.contains("sign-params-1"))
        // Pausing and resuming mimics leaving for Alipay and coming back; the resume is what sends
        // the record query.
        helper.pause().resume()
        awaitResult()

        // An empty data list from the record query ends the flow as a RES_DATA_EMPTY failure, not
        // a success.
        assertEquals(listOf("failure:${HBSignErrorType.RES_DATA_EMPTY.errorCode}"), results)
        // The second request taken is the one sent after the resume.
        assertEquals("user.sign.record", JSONObject(server.takeRequest().body.readUtf8()).getString("action"))
    }

    @Test
    fun aNewSignFlowStillReportsWhenTheFinishedPageIsDestroyedLate() {
        // Only the second flow reaches the gateway, so a single answer, the empty record list, is
        // queued.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":[]}"""))
        // The first flow ends at once (no module for its channel); its page is not destroyed yet.
        SignHelperActivity.setCallback(object : SignHelperActivity.SignResultCallback {
            override fun onSuccess() {}
            override fun onFailure(code: Int, msg: String) {}
        })
        // The controller is kept so the page can be destroyed later, after the next flow has
        // started.
        val finished = Robolectric.buildActivity(SignHelperActivity::class.java,
            Intent().putExtra(SignHelperActivity.KEY_CHANNEL, "none")).setup()
        // The next flow starts, then the old page's onDestroy runs.
        SignHelperActivity.setCallback(object : SignHelperActivity.SignResultCallback {
            override fun onSuccess() = callback.onSuccess()
            override fun onFailure(code: Int, msg: String) = callback.onFailure(code, msg)
        })
        val helper = Robolectric.buildActivity(SignHelperActivity::class.java, Intent()
            .putExtra(SignHelperActivity.KEY_CHANNEL, HBSignType.SIGN_CHANNEL_ALI.type)
            .putExtra(SignHelperActivity.KEY_CHARGE_INFO, "sign-params-2")).setup()
        // Destroyed after the new helper has been set up and before it resumes, which is the late
        // order under test.
        finished.destroy()
        helper.pause().resume()
        awaitResult()

        // The second flow still reports its RES_DATA_EMPTY failure through the callback set at
        // 160.
        assertEquals(listOf("failure:${HBSignErrorType.RES_DATA_EMPTY.errorCode}"), results)
    }

    @Test
    fun depositFreezeGoesToAlipayAndAFailedVoucherIsAFailure() {
        // The first answer carries the freeze params for the helper page; the second is the
        // voucher poll answer with orderStatus FAIL.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"freezeParams":"freeze-order-1"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"orderStatus":"FAIL"}}"""))
        val helperIntent = awaitHelperPage { activity ->
            // The app starts HiUBT before any payment reports to it.
            UbtTestSetup.ensureInit(activity)
            AllPay.freezeWithSign(activity, FreezeModel().apply {
                freezeOrderVoucherNo = "fv-1"
                freezeAmount = "99.00"
                channelCode = "106"
            }, callback)
        }
        // The helper page's channel is the pre-auth freeze type, so the same page serves both sign
        // and freeze flows.
        assertEquals(HBSignType.PRE_AUTH_FREEZE.type, helperIntent!!.getStringExtra(SignHelperActivity.KEY_CHANNEL))
        assertEquals("freeze-order-1", helperIntent.getStringExtra(SignHelperActivity.KEY_CHARGE_INFO))
        val freeze = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("alphapay.preauth.freeze", freeze.getString("action"))
        assertEquals("fv-1", freeze.getString("freezeOrderVoucherNo"))

        // The helper hands the order to Alipay; when the user comes back the voucher is polled.
        Robolectric.buildActivity(SignHelperActivity::class.java, helperIntent).setup().pause().resume()
        awaitResult()

        // A FAIL order status is reported as ORDER_FAILED_ERROR.
        assertEquals(listOf("failure:${ZMFreezeError.ORDER_FAILED_ERROR.errorCode}"), results)
        val poll = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("alphapay.ordervoucher.query", poll.getString("action"))
        // The poll sends the FreezeModel's freezeOrderVoucherNo under the key orderVoucherNo.
        assertEquals("fv-1", poll.getString("orderVoucherNo"))
    }
}
