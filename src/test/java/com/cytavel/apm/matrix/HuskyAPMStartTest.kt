/*
 * Verifies that, once the app has started APM, an uncaught exception on a worker thread ends up as
 * exactly one crash entry in the "apm" hlog store. The entry's stack trace must hold the exception
 * message, and its base params must hold the app build.
 */
package com.cytavel.apm.matrix

import com.cytavel.apm.proto.Model
import com.cytavel.apm.proto.RootModel
import com.cytavel.hlog.HLogManager
import com.hb.saas.smartev.SaaSEVAppStartTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
        // The exception is never caught, so the thread dies through the uncaught-exception path;
        // join waits until then before the store is read.
        val worker = Thread { throw IllegalStateException("apm-test-crash") }
        worker.start()
        worker.join()

        // Each stored entry is an encoded LoggerModel; only those whose logerType is "crash" are
        // kept.
        val crashes = HLogManager.getInstance("apm").chunks.flatMap { it.entries }
            .map { RootModel.LoggerModel.parseFrom(it) }.filter { it.logerType == "crash" }
        assertEquals(1, crashes.size)
        // The crash details are themselves an encoded CrashModel inside the entry's info value.
        val crash = Model.CrashModel.parseFrom(crashes[0].info.value)
        assertTrue(crash.stackTrace, crash.stackTrace.contains("apm-test-crash"))
        assertEquals("1", crashes[0].baseparamsMap["appBuild"])
    }
}
