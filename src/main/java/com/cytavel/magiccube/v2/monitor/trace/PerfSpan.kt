/*
 * Holds the string parameters of one tracking point, plus a start timestamp and a duration
 * measured against another span, with -1 meaning unset for both.
 */
package com.cytavel.magiccube.v2.monitor.trace

/**
 * 单条打点信息，记录起始时间和耗时
 */
class PerfSpan(private val sessionId: String) {

    /**
     * Merged with other spans' params at flush; a later putParam with the same key replaces the
     * value.
     */
    val params = HashMap<String, String>()

    private var durationMs: Long = -1
    private var startTime: Long = -1

    /**
     * 添加埋点字段
     */
    fun putParam(key: String, value: String): PerfSpan {
        params[key] = value
        return this
    }

    /**
     * 记录起始点
     */
    fun recordStart(paramKey: String? = null): PerfSpan {
        // Wall-clock milliseconds; recordEnd also treats this as the span's end time, so calling
        // it again moves both.
        startTime = System.currentTimeMillis()
        if (!paramKey.isNullOrBlank()) {
            putParam(paramKey, startTime.toString())
        }
        return this
    }

    /**
     * 记录终止点
     */
    fun recordEnd(startSpan: PerfSpan?, paramKey: String? = null): PerfSpan {
        // A null start span leaves durationMs and params unchanged.
        if (startSpan == null) {
            return this
        }
        // A missing start, or a negative gap such as other at 2000 and this at 1500, gives -1 and
        // no param is written.
        durationMs = if (hasStart() && startSpan.hasStart() && startTime >= startSpan.startTime) {
            startTime - startSpan.startTime
        } else {
            -1
        }
        if (!paramKey.isNullOrBlank() && hasDuration()) {
            putParam(paramKey, durationMs.toString())
        }
        return this
    }

    private fun hasStart(): Boolean = startTime >= 0

    private fun hasDuration(): Boolean = durationMs >= 0

    override fun toString(): String {
        return "[$sessionId] $durationMs \t>> $params"
    }
}
