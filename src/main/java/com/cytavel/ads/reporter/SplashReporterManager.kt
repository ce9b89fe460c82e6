/*
 * Process-wide cache of up to 5 SplashReporter instances, keyed by their session id.
 * createReporter starts a reporter but doesn't cache it. The reporter becomes findable through
 * getReporter after putReporter, and SplashReporter.finish removes it again.
 */
package com.cytavel.ads.reporter

import android.util.LruCache
import com.cytavel.ads.ext.AdDebugger

object SplashReporterManager {
    private val cache = LruCache<String, SplashReporter>(5)
    fun createReporter(
        impid: String,
        loadType: Int,
        sessionId: String,
        fromPageID: String = ""
    ): SplashReporter {
        val reporter = SplashReporter(impid, loadType, sessionId)
        reporter.reportStart(fromPageID)
        return reporter
    }

    fun getReporter(sessionId: String?): SplashReporter? {
        if (sessionId.isNullOrBlank()) {
            return null
        }
        return cache[sessionId]
    }

    fun clearAll() {
        try {
            AdDebugger()
            cache.evictAll()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun removeReporter(sessionId: String?) {
        // Null or blank ids are ignored, so a reporter cached under a blank id is not removed
        // here.
        if (sessionId.isNullOrBlank()) {
            return
        }
        try {
            AdDebugger()
            cache.remove(sessionId)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun putReporter(session: SplashReporter) {
        cache.put(session.sessionId, session)
    }
}
