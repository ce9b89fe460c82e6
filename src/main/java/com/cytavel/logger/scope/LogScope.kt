/*
 * Coroutine scope on the IO dispatcher under a supervisor job, so one failing child doesn't cancel
 * its siblings; cancel ends the scope for good, while cancelChildren keeps it usable.
 */
package com.cytavel.logger.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

class LogScope(parentJob: Job? = null) : CoroutineScope {
    private val job: Job = SupervisorJob(parentJob)

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    fun cancel() {
        job.cancel()
    }

    fun cancelChildren() {
        job.cancelChildren()
    }

}
