/*
 * Two ways to load a ResourceList: dispatch reports to a callback, while dispatchSuspend returns
 * the status to a coroutine.
 */
package com.cytavel.ads.loader

interface Dispatcher {
    fun dispatch(param: ResourceList, callback: ResultCallback)
    /**
     * Reports failures as a LoadStatus instead of throwing; code 0 means success.
     */
    suspend fun dispatchSuspend(resources: ResourceList) : LoadStatus
}
