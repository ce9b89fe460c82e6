/*
 * Races one experiment request against a timer. start arms the timer and fetch sends the request
 * on the IO dispatcher. Both sides claim the shared done flag with compareAndSet, so only the
 * first to finish owns it. A winning timer calls onTimeout. The fetch always calls its callback
 * but passes hasDone true when the timer, or a zero wait, claimed the flag first, which lets the
 * caller drop a late answer. Call start before fetch, because a fetch that finishes first makes
 * the timer silent.
 */
package com.cytavel.abtest.core.request

import com.cytavel.abtest.core.AbTestApi
import com.cytavel.abtest.core.bean.AbRequest
import com.cytavel.abtest.core.bean.AbTestResultSingleRequest
import com.cytavel.abtest.core.bean.Experiment
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fetches one experiment from the server while a timer runs: whichever ends first answers the
 * caller, and the later one is told so through hasDone.
 */
@OptIn(DelicateCoroutinesApi::class)
class ExperimentFetcher(
    private val requester: AbTestApi?,
    private val deviceId: String?,
    private val appKey: String?,
    private val appVersion: String?,
    private val clientVersion: String?
) {

    /**
     * hasDone is false when this answer came first. It is true when the timer had already fired or
     * no wait was set.
     */
    interface Callback {
        fun onResult(trialExperiment: Experiment?, hasDone: Boolean)
        fun onError(code: Int, errorMessage: String?, hasDone: Boolean)
    }

    /**
     * Once set, the flag stays true, so an instance serves one race only.
     */
    private val done = AtomicBoolean(false)

    /**
     * Calls onTimeout after maxWaitingTime ms unless the fetch has answered first; with no
     * waiting time the caller has already been answered.
     */
    fun start(maxWaitingTime: Long, onTimeout: () -> Unit) {
        // A zero or negative wait arms no timer. Claiming the flag now makes every later fetch
        // answer report hasDone true.
        if (maxWaitingTime <= 0) {
            done.set(true)
            return
        }
        GlobalScope.launch {
            delay(maxWaitingTime)
            // Example: with a wait of 800 ms and a fetch that takes 1200 ms, the timer claims the
            // flag at 800 ms and calls onTimeout, and the fetch then reports hasDone true.
            if (done.compareAndSet(false, true)) {
                onTimeout()
            }
        }
    }

    fun fetch(single: AbTestResultSingleRequest, callback: Callback) {
        GlobalScope.launch(Dispatchers.IO) {
            val request = AbRequest(
                ssId = deviceId,
                appVersion = appVersion,
                timestamp = System.currentTimeMillis(),
                experimentId = single.experimentId,
                cacheVersionId = single.cacheVersion,
                cacheTime = single.cacheTime
            ).apply {
                defaultArgs = single.defaultArgs
                // Null variable values become empty strings, so the request map carries no nulls.
                customVariable = single.customVariable?.mapValues { it.value.orEmpty() }
                isNewLoad = single.isNewLoad
                configVersion = single.configVersion
            }
            val api = requester
            if (api == null) {
                // Without a requester the call fails at once with code -1. It still claims the
                // flag, so a later timer stays silent.
                callback.onError(-1, "not initialized", !done.compareAndSet(false, true))
                return@launch
            }
            try {
                val info = api.fetchExperimentInfo(request)
                // The flag is claimed only after the server answers, so a response that arrives
                // after the timer is marked late.
                val hasDone = !done.compareAndSet(false, true)
                // Only code 0 counts as success. Any other code goes to onError with the server's
                // message.
                if (info.code == 0) {
                    callback.onResult(info.experiment, hasDone)
                } else {
                    callback.onError(info.code, info.msg, hasDone)
                }
            } catch (e: Exception) {
                // Any exception, including a network failure, is reported as code -1 with its
                // message.
                callback.onError(-1, e.message, !done.compareAndSet(false, true))
            }
        }
    }
}
