/*
 * Collects the PerfSpans of one load session in insertion order, indexes those given a key so
 * later spans can find their start, and sends all their params as one merged event. startSpan
 * begins a session by clearing both collections, endSpan appends to it, and reportProfit sends the
 * spans but keeps them. findSpan, startSpan, endSpan and addSpan lock on the recorder.
 */
package com.cytavel.magiccube.v2.monitor.trace

import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.log.debug

/**
 * 记录耗时打点信息
 *
 */
class SpanRecorder {

    /**
     * 本次加载的打点信息
     */
    private val spans = ArrayList<PerfSpan>()

    /**
     * 持有打点信息的HashMap，方便获取使用
     */
    private val spansByKey = HashMap<String, PerfSpan>()


    /**
     * 获得当前的打点信息
     */
    var currentSpan: PerfSpan? = null

    /**
     * 寻找对应tag的打点信息
     *
     * @param paramKey 打点信息的tag
     */
    fun findSpan(paramKey: String?): PerfSpan? {
        return synchronized(this) {
            // A null or blank key never matches.
            if (paramKey.isNullOrBlank()) {
                null
            } else {
                // Only the latest span stored under a key is returned, since addSpan overwrites.
                spansByKey[paramKey]
            }
        }
    }

    /**
     * 开始打点
     *
     * @param sessionInfo 开始打点携带的信息
     * @param paramKey 当前打点信息的tag
     */
    fun startSpan(sessionInfo: PerfSpan, paramKey: String? = null) {
        synchronized(this) {
            currentSpan = sessionInfo
            // Clears spans from any earlier session, so the new start span is the first one and
            // the reference for each later endSpan.
            spans.clear()
            spansByKey.clear()
            addSpan(sessionInfo, paramKey)
        }
    }

    /**
     * 结束打点
     *
     * @param sessionInfo 结束打点携带的信息
     * @param paramKey 当前打点信息的tag
     */
    fun endSpan(sessionInfo: PerfSpan, paramKey: String? = null) {
        synchronized(this) {
            // Sets the span's duration against currentSpan without writing a param; with no
            // currentSpan the span is still stored.
            currentSpan?.let { sessionInfo.recordEnd(it) }
            addSpan(sessionInfo, paramKey)
        }
    }

    /**
     * 添加打点信息到持有的key的HashMap上
     */
    private fun addSpan(span: PerfSpan, paramKey: String? = null) {
        // Reentrant: startSpan and endSpan already hold this lock when they call in.
        synchronized(this) {
            spans.add(spans.size, span)
            // Spans without a key are still reported but cannot be looked up.
            if (paramKey.isNullOrBlank()) {
                return
            }
            spansByKey[paramKey] = span
        }
    }

    /**
     * 上报数据
     */
    fun reportProfit() {
        runSafely {
            val map = HashMap<String, String>()
            synchronized(this) {
                // Later spans overwrite earlier ones on shared keys such as state or total_during;
                // e.g. a load_start state of 100 followed by a load_end state of 199 sends 199.
                spans.forEach {
                    map.putAll(it.params)
                }
            }
            //debug包打印内容
            if (CubeManager.isDebugMode()) {
                val sb = StringBuilder()
                map.forEach {
                    // Debug output lists only the node and view parse durations.
                    if (it.key.contains("parse_node_during") || it.key.contains("parse_view_during")) {
                        sb.append("{")
                        sb.append(it.key)
                        sb.append(":")
                        sb.append(it.value)
                        sb.append("},")
                    }
                }
                if(sb.isNotBlank()) debug(sb.toString())
            }

            // Set after the merge, so no span param can replace it.
            map["channel"] = "Android"
            CubeManager.getEventTracker()?.trackClick("apm_market_magic_cube_profit", "market", map)
        }
    }

}
