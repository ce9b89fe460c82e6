/*
 * Keeps up to five report sessions keyed by random ids and forwards calls to them by id. A caller
 * starts a session, fills it with page, trace, creative and parameter data, and marks each
 * creative's check state. It then sends one success, failure or error report. Ids that were
 * evicted or never started turn every call into a no-op. Each forwarding call catches and prints
 * any exception, and the three send calls are skipped when the config flag is off.
 */
package com.cytavel.ads.reporter

import androidx.collection.LruCache
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.configcenterclient.ConfigCenterManager
import java.util.UUID

object ReportManager {

    /**
     * Read once on first use; a null result or any exception leaves reporting on.
     */
    private val enabled by lazy {
        try {
            ConfigCenterManager.requireInstance().getModuleConfig("Platform")
                .getBoolean("splash_realtime_keyword_report", true) ?: true
        } catch (e: Throwable) {
            true
        }
    }

    private fun isEnabled() = enabled

    private var lastSessionId: String = ""

    /**
     * Least-recently-used cache of size five: starting a sixth session evicts the oldest, and
     * later calls with that id find nothing.
     */
    private val sessionCache = LruCache<String, ReportSession>(5)

    private fun session(sessionId: String): ReportSession? {
        synchronized(sessionCache) {
            return sessionCache.get(sessionId)
        }
    }

    /**
     * Each call makes a fresh UUID, stores it as lastSessionId and registers a new empty session
     * under it.
     */
    fun startSession(): String {
        lastSessionId = UUID.randomUUID().toString()
        synchronized(sessionCache) {
            sessionCache.put(lastSessionId, ReportSession(lastSessionId))
        }
        return lastSessionId
    }

    fun putParams(sessionId: String, map: Map<String, String>?) {
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.putExtraParams(map)
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun setAdUnitAndPage(sessionId: String, adUnitID: String, fromPageID: String) {
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.setAdUnitAndPage(adUnitID, fromPageID)
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun setTraceId(sessionId: String, traceId: String?) {
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.setTraceId(traceId)
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun addCreatives(sessionId: String, creatives: List<HBAdCreativeBean>?) {
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.addCreatives(creatives)
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * A null bean returns before any lookup; the state is written onto the bean object itself.
     */
    fun setCreativeCheckState(
        sessionId: String,
        creativeBean: HBAdCreativeBean?,
        state: Int,
        message: String
    ) {
        if (creativeBean == null) return
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.setCreativeCheckState(creativeBean, state, message)
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Passed stores state 0 with an empty message, while markCreativeFailed stores 1005 with the
     * caller's message.
     */
    fun markCreativePassed(sessionId: String, creativeBean: HBAdCreativeBean?) {
        if (creativeBean == null) return
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.setCreativeCheckState(creativeBean, 0, "")
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun markCreativeFailed(sessionId: String, creativeBean: HBAdCreativeBean?, message: String) {
        if (creativeBean == null) return
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.setCreativeCheckState(creativeBean, 1005, message)
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Only the three send calls check the enabled flag; the setters above run either way.
     */
    fun reportFailure(sessionId: String, code: Int, message: String) {
        if (!isEnabled()) return
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.sendFailure(code, message)
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun reportError(sessionId: String, message: String) {
        if (!isEnabled()) return
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.sendError(message)
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun reportSuccess(sessionId: String) {
        if (!isEnabled()) return
        kotlin.runCatching {
            AdDebugger()
            session(sessionId)?.sendSuccess()
        }.onFailure {
            it.printStackTrace()
        }
    }
}
