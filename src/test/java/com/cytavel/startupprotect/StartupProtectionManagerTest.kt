package com.cytavel.startupprotect

import com.cytavel.startupprotect.protection.StartupProtectionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StartupProtectionManagerTest {

    @Test
    fun repeatedStartupCrashesAreCountedAcrossStartsAndEnterSafeMode() {
        val app = RuntimeEnvironment.getApplication()
        StartupProtectionManager.install(app)
        repeat(2) { StartupProtectionManager.handleCrash() }
        assertEquals(2, StartupProtectionManager.startupCrashInfo.startupCrashCount)
        assertNotEquals(true, StartupProtectionManager.startupCrashInfo.isSafeMode)

        // the next start reads the stored record; the third crash reaches the limit
        StartupProtectionManager.install(app)
        assertEquals(2, StartupProtectionManager.startupCrashInfo.startupCount)
        StartupProtectionManager.handleCrash()
        assertEquals(true, StartupProtectionManager.startupCrashInfo.isSafeMode)
        assertEquals(0, StartupProtectionManager.startupCrashInfo.startupCrashCount)
    }
}
