/*
 * Passes one starting POI from a producer to one waiting consumer, gated by an A/B flag read once
 * when the object is first used. offerPoi sends the POI into a one-slot channel from a launched
 * coroutine. The first awaitPoi call suspends on that channel and caches what it gets. Every later
 * call returns the cached value without waiting.
 */
package com.cytavel.recommend.component

import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.publicbundle.logger.AppLogger
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.spotstatus.AppContextHolder
import com.cytavel.recommend.spotstatus.RecommendAbTestConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

object PositionPreloader {

    private const val TAG = "HLPositionPreloader"

    private val enabled = RecommendAbTestConfig.isStartPosPreloadEnabled(AppContextHolder.application)

    private var job: Job? = null

    /**
     * With capacity 1, trySend can store the POI even before any receiver is waiting; a send while
     * the slot is full is dropped.
     */
    private val poiChannel = Channel<RecommendPoi>(1)

    private var waitDone = false

    private var lastPoi: RecommendPoi? = null

    fun isEnabled() = enabled

    fun isWaitDone() = waitDone

    fun offerPoi(poi: RecommendPoi) {
        if (!enabled) {
            AppLogger.log(TAG, "isOpen = $enabled")
            return
        }
        // job is set once and never cleared, so only the first offerPoi call reaches the channel
        // and later calls only log.
        if (job == null) {
            job = JobScope().launch {
                AppLogger.log(TAG, "Poi offering")
                poiChannel.trySend(poi)
            }
        } else {
            AppLogger.log(TAG, "Job is not null")
        }
    }

    suspend fun awaitPoi(): RecommendPoi? {
        try {
            try {
                if (isEnabled() && !isWaitDone()) {
                    AppLogger.log(TAG, "Waiting poi")
                    lastPoi = poiChannel.receive()
                }
            } catch (e: CancellationException) {
                AppLogger.log(TAG, "Waiting canceled")
            }
        } catch (e: Throwable) {
            // other failures are ignored; the last known poi is returned
        }
        // This flag is set even after a cancelled or failed wait. Every later call then skips the
        // receive and returns lastPoi, which stays null if nothing arrived.
        waitDone = true
        return lastPoi
    }
}
