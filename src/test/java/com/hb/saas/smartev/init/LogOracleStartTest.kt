/*
 * Checks the log pipeline that the app's start sets up, using a local server as the metrics
 * gateway. The test points MetricsInitializer.metricsUrl at the gateway and stores a user token in
 * shared preferences. It then tracks ten events and reads the single request the gateway receives.
 * That request must carry the token and the package name as headers. Its body is gzip-compressed
 * protobuf holding all ten events.
 */
package com.hb.saas.smartev.init

import com.cytavel.hb.logoracle.HBLogOracle
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.hiubt.proto.JYUbtPb
import com.hb.saas.smartev.SaaSEVAppStartTest
import com.hb.saas.smartev.helper.SharedPrefsHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import okio.GzipSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * The app's start sets up the log pipeline (NetworkConfigInitializer): the web container's tracking points that it
 * gets go out in batches of ten to the metrics gateway, a local server here, with the user's token and the app id.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own, as a fresh process: the pipeline is set up once per process.
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.hb.saas.smartev.init.NetworkConfigInitializer"])
class LogOracleStartTest {

    @Test
    fun startedPipelineUploadsTrackedEventsToTheMetricsGateway() {
        val app = RuntimeEnvironment.getApplication()
        val gateway = MockWebServer()
        // Only one response is queued, which is enough because a batch of ten goes out as one
        // request.
        gateway.enqueue(MockResponse().setBody("""{"code":200}"""))
        gateway.start()
        // Set before any event is tracked, so the batch goes to this server.
        MetricsInitializer.metricsUrl = gateway.url("/metrics").toString()
        // The pipeline reads this key as the value of the "token" header.
        SharedPrefsHelper.putString(app, "user_token_cache_key", "token-1")
        try {
            repeat(10) {
                HBLogOracle.track(LogEvent("web", "pageview", hashMapOf("pageId" to "home"), null, LogFlags.second()))
            }
            // Waits up to 10 s; if no request arrives, takeRequest returns null and the !! fails
            // the test.
            val request = gateway.takeRequest(10, TimeUnit.SECONDS)!!
            assertEquals("/metrics", request.path)
            assertEquals("token-1", request.getHeader("token"))
            assertEquals(app.packageName, request.getHeader("appId"))
            // The body is gunzipped into a buffer and then parsed as a DataRequest; infoCount of
            // 10 means the whole batch arrived in one upload.
            val upload = JYUbtPb.DataRequest.parseFrom(Buffer().apply { writeAll(GzipSource(request.body)) }.readByteArray())
            assertEquals(10, upload.infoCount)
        } finally {
            // Runs even when an assertion fails, so the server's port is always released.
            gateway.shutdown()
        }
    }
}
