/*
 * Holds one page-load timing: the URL, its start time, and an end time and message filled in
 * later.
 */
package com.cytavel.hb.web.performance

data class PerformanceModel(val url: String, val startTime: Long, var endTime: Long? = null,
                            var message: String? = null) {


    /**
     * Returns -1 until endTime is set; otherwise end minus start, e.g. start 1000 and end 1250
     * give 250.
     */
    fun getDuration(): Long {
        return if (endTime == null) {
            -1
        } else {
            endTime!! - startTime
        }
    }


    override fun toString(): String {
        return "OhoWebPerformanceModel(url=$url, start=$startTime, end=$endTime, msg=$message)"
    }
}
