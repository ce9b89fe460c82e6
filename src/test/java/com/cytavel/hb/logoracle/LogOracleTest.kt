package com.cytavel.hb.logoracle

import android.app.Application
import android.content.Context
import com.cytavel.hb.logoracle.service.InfoProvider2
import com.cytavel.hb.logoracle.service.LogEventSink
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.sankuai.waimai.router.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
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

    companion object {
        val received = mutableListOf<LogEvent>()
    }

    @Test
    fun trackedEventReachesTheSinksWithItsFlags() {
        Router.registerService(LogEventSink::class.java, "TEST", RecordingSink::class.java, true)
        assertNotNull(HBLogOracle.getNetworkInterceptor())
        HBLogOracle.init(LogOracleConfig(RuntimeEnvironment.getApplication(), executor = Executor { it.run() }))

        HBLogOracle.track(LogEvent("web", "apm_realm_offline", null, hashMapOf("scene" to "x"), LogFlags.second()))

        assertEquals(1, received.size)
        val event = received[0]
        assertEquals("apm_realm_offline", event.eventId)
        assertEquals("web", event.categoryId)
        assertEquals(LogFlags.second(), event.sourceFrom)
        assertEquals("x", event.businessInfo!!["scene"])
    }
}
