/*
 * Keeps live AdReportSession objects in an LruCache keyed by sessionId; createSession sends the
 * start report before caching, and sessions remove themselves when their total duration is
 * reported.
 */
package com.cytavel.ads.reporter

import android.util.LruCache
import com.cytavel.ads.ext.AdDebugger

class SessionManager {

    /**
     * Holds at most 20 sessions; adding more evicts the least recently used, after which
     * getSession returns null for it.
     */
    private val cache = LruCache<String, AdReportSession>(20)

    fun createSession(impid: String,adType:Int): AdReportSession {
        val session = AdReportSession(this, impid,adType)
        session.reportStartLoad()
        cache.put(session.sessionId, session)
        return session
    }

    fun getSession(sessionId: String?): AdReportSession? {
        if (sessionId.isNullOrBlank()) return null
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

    fun removeSession(sessionId: String) {
        try {
            AdDebugger()
            cache.remove(sessionId)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
