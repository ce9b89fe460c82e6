/*
 * Wraps a Runnable so that any Throwable it throws is logged instead of passed on.
 */
package com.cytavel.ads.util

import com.cytavel.ads.ext.AdLog

class SafeRunnable(private val task: Runnable) : Runnable {
    override fun run() {
        try {
            this.task.run()
        } catch (e: Throwable) {
            AdLog.logError(e)
        }
    }
}
