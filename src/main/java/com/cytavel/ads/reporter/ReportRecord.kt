/*
 * One timestamped entry in a reporting chain: a string map of params, plus an optional start time
 * and a computed duration that are both -1 until set. The builder methods return the record
 * itself, so calls can be chained. calcDuration compares this record's start time with another
 * record's and stores the gap under a key.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.util.AdsManager

open class ReportRecord(var sessionId: String) {
    val data = hashMapOf<String, String>()

    var nodeId: String? = null
        private set

    fun withNodeId(nodeId: String): ReportRecord {
        this.nodeId = nodeId
        return this
    }

    private var startTime: Long = -1L
    private var duration = -1L

    fun put(key: String, value: String): ReportRecord {
        this.data[key] = value
        return this
    }

    fun putAll(map: Map<String, String>?): ReportRecord {
        if (!map.isNullOrEmpty()) {
            this.data.putAll(map)
        }
        return this
    }

    /**
     * The time is kept for calcDuration even when no key is given, so a record with no visible
     * data can still anchor a duration.
     */
    fun recordTime(key: String? = null): ReportRecord {
        startTime = System.currentTimeMillis()
        if (!key.isNullOrBlank()) {
            put(key, startTime.toString())
        }
        return this
    }

    fun calcDuration(other: ReportRecord, key: String? = null): ReportRecord {
        // For example, this record at 1800 ms and other at 1200 ms gives 600. A negative gap, or
        // either record never timed, gives -1 and no key is written.
        duration = if (this.hasStart() && other.hasStart()) {
            if (this.startTime - other.startTime >= 0) this.startTime - other.startTime else -1L
        } else {
            -1L
        }
        if (!key.isNullOrBlank() && this.hasDuration()) {
            put(key, duration.toString())
        }
        return this
    }

    private fun hasStart(): Boolean = startTime >= 0L

    private fun hasDuration(): Boolean = duration >= 0L

    fun addCreative(bean: HBAdCreativeBean?): ReportRecord {
        val tracker = bean?.tracker
        if (bean != null && tracker != null) {
            val map = hashMapOf<String, String>()
            map[ReportKeys.CREATE_ID] = tracker.create_id.orEmpty()
            map[ReportKeys.TASK_ID] = tracker.task_id.orEmpty()
            map[ReportKeys.CHILD_TASK_ID] = tracker.child_task_id.orEmpty()
            map["task_name"] = tracker.task_name.orEmpty()
            map["child_task_name"] = tracker.child_task_name.orEmpty()
            map[ReportKeys.PARAMS] = tracker.params.orEmpty()
            // Third-party params are added after the tracker fields, so they win on any shared
            // key.
            map.putAll(buildThirdPartyParams(bean))
            this.putAll(map)
        }
        return this
    }

    override fun toString(): String {
        return "[$sessionId] $duration \t>> $data"
    }

    fun sendError() {
        AdsManager.instance.trackingListener?.trackEvent(
            "apmError_ads_material_load_failed",
            "market",
            data
        )
    }


}
