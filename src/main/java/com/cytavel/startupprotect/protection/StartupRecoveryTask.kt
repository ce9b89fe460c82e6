/*
 * Startup initializer that installs StartupProtectionManager with the Application, declaring
 * priority 2 through Prioritized.
 */
package com.cytavel.startupprotect.protection

import android.content.Context
import com.cytavel.actionqueue.Prioritized
import com.cytavel.actionqueue.init.Initializer

class StartupRecoveryTask : Initializer, Prioritized {

    override fun initialize(context: Context) {
        // The application context is cast to Application because install requires one.
        StartupProtectionManager.install(context.applicationContext as android.app.Application)
    }

    override fun getPriority(): Int {
        return 2
    }

}
