/*
 * Calls ActiveUploader.uploadActive against a MockWebServer that ServiceFactory points at, then
 * reads the recorded body. The body must carry the action name and, as its channel field, the
 * vendor token passed in. The answer is queued before the server starts. ServiceFactory is
 * configured with the server's "/api" URL before the upload runs, and tearDown shuts the server
 * down.
 */
package com.cytavel.push.active2

import android.app.Application
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** The app-activity report goes to the action gateway with the push channel's token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActiveUploaderTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun activeReportCarriesTheChannelToken() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":null}"""))
        server.start()
        val app: Application = RuntimeEnvironment.getApplication()
        ServiceFactory.init(app, NetworkConfig().apply {
            baseUrl = server.url("/api").toString()
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }, "pro")

        // The test does not assume this call has finished when it returns; the request is waited
        // for below.
        ActiveUploader.uploadActive(app, "vendor-token-9")

        // takeRequest waits up to five seconds. If no request arrives it returns null, and the !!
        // fails the test.
        val body = JSONObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
        assertEquals("livenotice.third.active.upload", body.getString("action"))
        // The channel field holds the token given to uploadActive, not the infoProvider's
        // "token-1".
        assertEquals("vendor-token-9", body.getString("channel"))
    }
}
