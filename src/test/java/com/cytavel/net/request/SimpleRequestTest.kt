/*
 * Runs SimpleRequest with action user.ping against a MockWebServer and collects whatever its
 * DataCallback reports. The run helper enqueues one response and starts the task. It then polls up
 * to 500 times, idling the main looper and sleeping 10 ms each time, about 5 s in all, and returns
 * once any result or error arrives. The test checks the success data and the posted body first,
 * then expects a 500 response to come back as code -10001 with the network error message.
 */
package com.cytavel.net.request

import android.app.Application
import android.os.Looper
import com.cytavel.net.contract.DataCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** A legacy request run as a DataApiCommand against a local server: success hands back the data, a failed call the network error. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimpleRequestTest {

    /**
     * The server starts when the instance is built; JUnit makes a new instance per test, so each
     * test gets its own live server.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun run(response: MockResponse): List<Any?> {
        server.enqueue(response)
        val results = mutableListOf<Any?>()
        val callback = object : DataCallback<Any> {
            override fun isReady() = false
            override fun complete() {}
            override fun onError(errCode: Int, errMessage: String?) {
                results.add("error $errCode $errMessage")
            }

            override fun onResult(t: Any?) {
                results.add(t)
            }
        }
        SimpleRequest("user.ping", server.url("/api").toString()).createTask(RuntimeEnvironment.getApplication(), callback)
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // It returns as soon as the callback has added anything; if nothing arrives in time,
            // the empty list fails the assertion.
            if (results.isNotEmpty()) return results
            Thread.sleep(10)
        }
        return results
    }

    @Test
    fun postsTheActionAndHandsBackTheDataOrTheServerError() {
        assertEquals(listOf<Any?>("pong"), run(MockResponse().setBody("""{"code":0,"msg":"ok","data":"pong"}""")))
        // takeRequest waits up to 5 s, and !! fails the test if nothing was posted.
        val posted = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        assertTrue(posted, posted.contains("\"action\":\"user.ping\"") && posted.contains("clientInfo"))

        assertEquals(
            listOf<Any?>("error -10001 Network error, please try again later"),
            run(MockResponse().setResponseCode(500))
        )
    }
}
