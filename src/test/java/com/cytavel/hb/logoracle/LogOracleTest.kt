package com.cytavel.hb.logoracle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.cytavel.hb.logoracle.consumer.file.LogDirectory
import com.cytavel.hb.logoracle.gather.ActivityLifecycleReporter
import com.cytavel.hb.logoracle.service.InfoProvider
import com.cytavel.hb.logoracle.service.LogEventSink
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.ResultCallback
import com.cytavel.hb.logoracle.service.model.EventKeys
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.hb.logoracle.service.model.proto.HBEventPb
import com.cytavel.hiubt.proto.JYUbtPb
import com.sankuai.waimai.router.Router
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import okio.GzipSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * An event tracked through HBLogOracle goes through the dispatcher's interceptors to every registered sink; the log
 * server sink posts every ten records to the provider's server URL (a local server here).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogOracleTest {

    class RecordingSink : LogEventSink {
        override fun send(infoProvider: InfoProvider?, context: Context?, event: LogEvent?) {
            received.add(event!!)
        }
    }

    object Info : InfoProvider {
        override val userGuid: String? = "guid-1"
        override fun url() = "http://127.0.0.1:1/"
        override fun token(): String? = null
        override fun application() = "smartev"
        override fun cityCode(): String? = null
        override fun getAppId(): String? = "app-1"
        override fun getServerUrl(): String? = server.url("/log").toString()
    }

    companion object {
        val received = mutableListOf<LogEvent>()
        val server = MockWebServer()
    }

    @Test
    fun trackedEventReachesTheSinksTheHourlyLogFileAndTheLogServer() {
        server.enqueue(MockResponse().setBody("{\"code\":200}"))
        Router.registerService(LogEventSink::class.java, "TEST", RecordingSink::class.java, true)
        assertNotNull(HBLogOracle.getNetworkInterceptor())
        val app = RuntimeEnvironment.getApplication()
        // The device has no network (the record then says "NONE").
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Bit 4 turns the file log on, bit 16 the log server upload.
        HBLogOracle.init(LogOracleConfig(app, Info, flags = 4 or 16, executor = Executor { it.run() }))

        HBLogOracle.track(LogEvent("web", "pageview", hashMapOf("pageId" to "home"), hashMapOf("scene" to "x"), LogFlags.second()))

        assertEquals(1, received.size)
        val event = received[0]
        assertEquals("pageview", event.eventId)
        assertEquals("web", event.categoryId)
        assertEquals(LogFlags.second(), event.sourceFrom)
        assertEquals("x", event.businessInfo!!["scene"])

        // FileLogConsumer wrote the event as one LoggerModel record to <external files>/hb_ride_log/<day>/<hour>/1.log.
        val dir = File(LogDirectory(app).getWorkingDir()!!)
        val model = HBEventPb.LoggerModel.parseFrom(File(dir, "1.log").readBytes())
        assertEquals("pageview", model.eventId)
        assertEquals("home", model.pageId)
        assertEquals("x", model.businessInfoMap["scene"])
        assertEquals("app-1", model.userGuid)
        assertEquals("NONE", model.network)

        // Nine more events make ten stored records: one gzip-compressed DataRequest goes to the log server.
        repeat(9) { HBLogOracle.track(LogEvent("web", "pageview", hashMapOf("pageId" to "home"), null, LogFlags.second())) }
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/log", request.path)
        assertEquals("app-1", request.getHeader("appId"))
        val upload = JYUbtPb.DataRequest.parseFrom(Buffer().apply { writeAll(GzipSource(request.body)) }.readByteArray())
        assertEquals(10, upload.infoCount)
        val track = upload.getInfo(0).info.unpack(JYUbtPb.TrackModel::class.java)
        assertEquals("pageview", track.eventId)
        // LogLevelMiddleware marked the page view as level 2.
        assertEquals("2", track.detailPropertiesMap["log_level"])
        assertEquals("x", track.businessInfoMap["scene"])
    }

    @Test
    fun createdActivityIsReportedAsPageViewIn() {
        val events = mutableListOf<String>()
        // Bit 8 turns the activity lifecycle gathering on.
        ActivityLifecycleReporter().initialize(LogOracleConfig(RuntimeEnvironment.getApplication(), flags = 8),
            ResultCallback { _, event -> events.add((event as LogEvent).eventId) })

        Robolectric.buildActivity(Activity::class.java).create().destroy()

        assertEquals(listOf(EventKeys.PAGEVIEW, EventKeys.PAGEVIEW_OUT), events)
    }
}
