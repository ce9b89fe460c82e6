package com.cytavel.apm.matrix

import android.app.Activity
import android.os.Looper
import com.cytavel.apm.proto.Model
import com.cytavel.apm.proto.RootModel
import com.cytavel.hlog.HLogManager
import com.hb.saas.smartev.SaaSEVAppStartTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The app's start starts APM (SaaSEVApp.onCreate): a crash on any thread is then recorded to APM's hlog store "apm".
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own, as a fresh process: APM is started once per process.
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.cytavel.apm.matrix.HuskyAPM"])
class HuskyAPMStartTest {

    @Test
    fun startedApmRecordsAnUncaughtCrashInItsHlogStore() {
        assertTrue(HuskyAPM.isApmAvailable())
        val worker = Thread { throw IllegalStateException("apm-test-crash") }
        worker.start()
        worker.join()

        val crashes = HLogManager.getInstance("apm").chunks.flatMap { it.entries }
            .map { RootModel.LoggerModel.parseFrom(it) }.filter { it.logerType == "crash" }
        assertEquals(1, crashes.size)
        val crash = Model.CrashModel.parseFrom(crashes[0].info.value)
        assertTrue(crash.stackTrace, crash.stackTrace.contains("apm-test-crash"))
        assertEquals("1", crashes[0].baseparamsMap["appBuild"])
    }

    @Test
    // AppSessions instrumented too, so that its clock is the looper's.
    @Config(instrumentedPackages = ["com.cytavel.apm.matrix.HuskyAPM", "com.cytavel.apm.matrix.session"])
    fun aReturnAfterTheSessionGapIsRecordedAsAWarmStart() {
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        Robolectric.buildActivity(Activity::class.java).setup()

        var startups = emptyList<Model.StartupModel>()
        val deadline = System.currentTimeMillis() + 5000
        while (startups.size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            HLogManager.getInstance("apm").flush()
            startups = HLogManager.getInstance("apm").chunks.flatMap { it.entries }
                .map { RootModel.LoggerModel.parseFrom(it) }.filter { it.logerType == "startup" }
                .map { Model.StartupModel.parseFrom(it.info.value) }
        }
        assertEquals(listOf(0f, 1f), startups.map { it.timeMetricMap["isWarmStartup"] })
    }
}
