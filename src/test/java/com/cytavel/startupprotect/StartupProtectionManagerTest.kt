/*
 * Runs the app's real start in its own sandbox, then repeats StartupProtectionManager.install as
 * later starts would. Uncaught crashes between installs are counted in startupCrashInfo. The
 * second install reads the record stored before, so the counts carry across starts. When the third
 * crash reaches the limit, safe mode turns on and the crash count resets.
 */
package com.cytavel.startupprotect

import com.cytavel.startupprotect.protection.StartupProtectConfig
import com.cytavel.startupprotect.protection.StartupProtectionManager
import com.hb.saas.smartev.SaaSEVAppStartTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The app as started (SaaSEVApp.onCreate), in a sandbox of its own as a fresh process: the crash guard that the
 * next starts install stays the process's crash handler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.cytavel.startupprotect.protection.StartupProtectionManager"])
class StartupProtectionManagerTest {

    @Test
    fun repeatedStartupCrashesAreCountedAcrossStartsAndEnterSafeMode() {
        val app = RuntimeEnvironment.getApplication()
        // The first start read the config center's switch (on by default) and stored it for the next starts.
        assertTrue(StartupProtectConfig.isAutoProtectionEnabled())

        // The next start's install (SaaSEVApp.onCreate's first step) guards it: its crashes are counted.
        StartupProtectionManager.install(app)
        // Two crashes are counted without reaching the limit, so safe mode stays off.
        repeat(2) { crashOnAWorkerThread() }
        assertEquals(2, StartupProtectionManager.startupCrashInfo.startupCrashCount)
        assertNotEquals(true, StartupProtectionManager.startupCrashInfo.isSafeMode)

        // the next start reads the stored record; the third crash reaches the limit
        StartupProtectionManager.install(app)
        // Three starts: the app's own start when the sandbox launched it and the two installs
        // here.
        assertEquals(3, StartupProtectionManager.startupCrashInfo.startupCount)
        crashOnAWorkerThread()
        assertEquals(true, StartupProtectionManager.startupCrashInfo.isSafeMode)
        // Entering safe mode resets the crash count to zero.
        assertEquals(0, StartupProtectionManager.startupCrashInfo.startupCrashCount)
    }

    private fun crashOnAWorkerThread() {
        // The exception is uncaught on its own thread, so it goes to the process's crash handler
        // instead of failing the test. join returns after that handler has run on the dying
        // thread.
        Thread { throw IllegalStateException("start-crash") }.apply { start(); join() }
    }
}
