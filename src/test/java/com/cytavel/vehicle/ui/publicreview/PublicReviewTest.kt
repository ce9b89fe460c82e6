/*
 * Drives the review card through a MockWebServer that stands in for the hitch gateway.
 * ServiceFactory gets a token-bearing config, and the gateway's hitch environment points every
 * stage at the server through the companion's localUrl. The server answers requests in the order
 * responses were enqueued: the question fetch first, then the answer submit. The test waits for
 * the question, taps an answer and checks both request bodies and the result text. The second test
 * binds an NPS card twice to one question and checks that a finished seek-bar drag still enables
 * submit.
 */
package com.cytavel.vehicle.ui.publicreview

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.cytavel.gateway.GatewayManager
import com.cytavel.gateway.core.env.BaseEnvironment
import com.cytavel.gateway.core.env.Endpoint
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.ServiceFactory
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.publicreview.model.entity.ChooseInfo
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import com.cytavel.vehicle.ui.publicreview.view.PublicReviewNPSView
import com.cytavel.vehicle.ui.publicreview.view.PublicReviewView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A ride page's review card: the question comes from the hitch gateway, the tapped answer goes back to it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PublicReviewTest {

    /**
     * One server per test instance, shut down in tearDown.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun reviewQuestionIsShownAndTheTappedAnswerIsSubmitted() {
        // Question q1 with two choices, index 1 Good and index 3 Bad, and selectIndex -1 as sent.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"qid":"q1","desc":"How was the ride?",
            "selectIndex":-1,"style":"posAndNagText","chooses":[{"index":1,"desc":"Good"},{"index":3,"desc":"Bad"}]}}"""))
        // The submit's reply, with null data.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":null}"""))
        server.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A logged-in user: the review calls need a token.
        ServiceFactory.init(activity.application, NetworkConfig().apply {
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }, "pro")
        // server.url("/") ends in a slash, which is trimmed off. The value must be set before the
        // gateway asks LocalHitch for an endpoint.
        localUrl = server.url("/").toString().trimEnd('/')
        // The hitch line's environment, as the gateway keeps it, on this machine.
        GatewayManager.getInstance().environments["hitch"] = LocalHitch()

        val view = PublicReviewView(activity)
        activity.setContentView(view)
        val answers = mutableListOf<Pair<Int, String>>()
        // afterAnswer receives the chosen choice's index and the question id.
        view.submitReview("hitch", "order-1", afterAnswer = { index, qid -> answers.add(index to qid) })
        // The question view appears only after the fetch response has been parsed on the main
        // looper, so the test waits for it.
        waitUntil { view.findViewById<TextView?>(R.id.tvQuestion) != null }
        assertEquals("How was the ride?", view.findViewById<TextView>(R.id.tvQuestion).text.toString())
        // takeRequest returns requests in arrival order, so the first body is the fetch.
        val fetch = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("hitch.passenger.getReviewInfo", fetch.getString("action"))
        assertEquals("order-1", fetch.getString("orderGuid"))

        // tvNot stands for the choice with index 3, Bad, which the answers, result text and submit
        // body below confirm.
        view.findViewById<TextView>(R.id.tvNot).performClick()
        waitUntil { answers.isNotEmpty() }
        assertEquals(listOf(3 to "q1"), answers)
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.tvResult).visibility)
        assertTrue(view.findViewById<TextView>(R.id.tvResult).text.contains("Bad"))
        // The second request is the submit carrying the chosen index and qid.
        val submit = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals(3, submit.getInt("selectIndex"))
        assertEquals("q1", submit.getString("qid"))
    }

    @Test
    fun anNpsCardBoundAgainToItsUnansweredQuestionStillTakesAScore() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val review = PublicReviewView(activity)
        activity.setContentView(review)
        val nps = PublicReviewNPSView(activity)
        review.addView(nps)
        // An NPS question with eleven choices scored 0 to 10.
        val question = ReviewInfoEntity(qid = "q2", desc = "Would you recommend us?", style = PublicReviewView.NPS,
            chooses = (0..10).map { ChooseInfo(index = it, desc = "$it") })
        // A list row showing the card again binds the same question a second time.
        nps.bindReview(review, question)
        nps.bindReview(review, question)

        val seekBar = nps.findViewById<SeekBar>(R.id.seekBar)
        // Setting progress does not call onStopTrackingTouch, so the shadow's listener is called
        // directly, as a finished drag would call it.
        seekBar.progress = 70
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertTrue(nps.findViewById<TextView>(R.id.tvSubmit).isEnabled)
    }

    private fun waitUntil(done: () -> Boolean) {
        // Idles the main looper every 20 ms for up to 10 s. The final assertion fails if the
        // condition never became true.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** The hitch line's environment with every stage on the local server. */
    class LocalHitch : BaseEnvironment("test", "pro", null) {
        override fun getDevEndpoint(): Endpoint = local()
        override fun getFatEndpoint(): Endpoint = local()
        override fun getUatEndpoint(): Endpoint = local()
        override fun getVuatEndpoint(): Endpoint = local()
        override fun getPreEndpoint(): Endpoint = local()
        override fun getProEndpoint(): Endpoint = local()
        override fun getBizType() = "hitch"
        /**
         * Reads localUrl each time an endpoint is asked for, not when the environment is built.
         */
        private fun local() = Endpoint.create(localUrl, null, 0, null)
    }

    companion object {
        /**
         * Kept in the companion because the nested LocalHitch class has no reference to the test
         * instance, and the server's URL is known only after start.
         */
        var localUrl = ""
    }
}
