/*
 * Supervised coroutine scope on the Default dispatcher: a failing child does not cancel its
 * siblings, and an optional parent job can cancel it.
 */
package com.cytavel.map.collection

import com.cytavel.bundlelibrary.coroutine.CancelableScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

class JobScope(parentJob: Job? = null) : CancelableScope {

    private val job = if (parentJob == null) SupervisorJob() else SupervisorJob(parentJob)

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun cancel() {
        job.cancel()
    }

    /**
     * Cancels only the children; unlike cancel, the scope still accepts new launches.
     */
    fun cancelJob() {
        job.cancelChildren()
    }
}
