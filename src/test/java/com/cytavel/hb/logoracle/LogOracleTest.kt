package com.cytavel.hb.logoracle

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.cytavel.hb.logoracle.consumer.file.LogDirectory
import com.cytavel.hb.logoracle.service.InfoProvider2
import com.cytavel.hb.logoracle.service.LogEventSink
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.hb.logoracle.service.model.proto.HBEventPb
import com.sankuai.waimai.router.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.Executor

/** An event tracked through HBLogOracle goes through the dispatcher's interceptors to every registered sink. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogOracleTest {

    class RecordingSink : LogEventSink {
        override fun send(infoProvider: InfoProvider2?, context: Context?, event: LogEvent?) {
            received.add(event!!)
        }
    }

    object Info : InfoProvider2 {
        override val userGuid: String? = "guid-1"
        override fun url() = "http://127.0.0.1:1/"
        override fun token(): String? = null
        override fun application() = "smartev"
        override fun cityCode(): String? = null
        override fun getAppId(): String? = "app-1"
        override fun getServerUrl(): String? = null
    }

    companion object {
        val received = mutableListOf<LogEvent>()
    }

    @Test
    fun trackedEventReachesTheSinksAndTheHourlyLogFile() {
        Router.registerService(LogEventSink::class.java, "TEST", RecordingSink::class.java, true)
        assertNotNull(HBLogOracle.getNetworkInterceptor())
        val app = RuntimeEnvironment.getApplication()
        // The device has no network (the record then says "NONE").
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Bit 4 turns the file log on.
        HBLogOracle.init(LogOracleConfig(app, Info, flags = 4, executor = Executor { it.run() }))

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
    }
}
