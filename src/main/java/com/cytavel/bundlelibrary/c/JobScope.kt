/*
 * Coroutine scope on Dispatchers.Default backed by a SupervisorJob, which is a child of the given
 * job when one is passed, so one failing child does not cancel its siblings.
 */
package com.cytavel.bundlelibrary.c

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

class JobScope(job: Job? = null) : CoroutineScope {

    private val scopeJob = SupervisorJob(job)

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + scopeJob

    fun cancel() {
        scopeJob.cancel()
    }

    /**
     * Unlike cancel, this stops running children but leaves the scope usable for new launches.
     */
    fun cancelChildren() {
        scopeJob.cancelChildren()
    }
}
