package com.cytavel.hiubt

import android.app.Application
import android.content.Context
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.proto.JYUbtPb
import com.cytavel.hlog.HLogManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import okio.GzipSource
import okio.Okio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HiUbtUploadTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun trackedEventsAreStoredThenUploadedAsOneBatch() {
        server.enqueue(MockResponse().setBody("""{"code":200}"""))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        HiUbtManager.init(object : UbtConfigBase() {
            override fun getAppId() = server.url("/metrics").toString()
            override fun getContext(): Context = app
        })

        repeat(10) { i ->
            HiUbtManager.getInstance().trackEvent(ClickButtonEvent("platform", "home", "button_$i").apply {
                putBusinessInfo("index", i)
            })
        }

        val request = server.takeRequest(10, TimeUnit.SECONDS)
        assertNotNull(request)
        assertEquals("application/protobuf", request!!.getHeader("Content-Type"))
        val unzipped = Okio.buffer(GzipSource(Buffer().write(request.body.readByteArray()))).readByteArray()
        val clicks = JYUbtPb.DataRequest.parseFrom(unzipped).infoList
            .map { it.info.unpack(JYUbtPb.TrackModel::class.java) }
            .filter { it.eventId == "clickButton" }
        assertEquals((0 until 10).map { "button_$it" }, clicks.map { it.detailPropertiesMap["buttonName"] })
        assertEquals("3", clicks[3].businessInfoMap["index"])
        // Once the server accepts the batch, its chunk is removed from the store.
        val deadline = System.currentTimeMillis() + 5000
        while (HLogManager.getInstance("").chunks.isNotEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(HLogManager.getInstance("").chunks.isEmpty())
    }
}
