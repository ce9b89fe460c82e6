/*
 * Creates started AdLoadReporter sessions and caches them by session id in an LRU cache of 20
 * entries. Past 20, the least recently used session drops out of lookup, but its reporter keeps
 * working for whoever holds it.
 */
package com.cytavel.ads.reporter

import android.util.LruCache
import com.cytavel.ads.ext.AdDebugger

class AdSessionManager {
    private val sessions = LruCache<String, AdLoadReporter>(20)

    fun createSession(impid: String, list: List<ParamsProvider>?, loadType: Int): AdLoadReporter {
        val session = AdLoadReporter(this, impid, loadType)
        session.setNodes(list)
        session.reportStart()
        sessions.put(session.sessionId, session)
        return session
    }

    fun getSession(sessionId: String?): AdLoadReporter? {
        // Null or blank ids return null without touching the cache.
        if (sessionId.isNullOrBlank()) {
            return null
        }
        return sessions[sessionId]
    }

    fun clearAll() {
        try {
            AdDebugger()
            sessions.evictAll()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun removeSession(sessionId: String) {
        try {
            AdDebugger()
            sessions.remove(sessionId)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
