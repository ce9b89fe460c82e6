package com.cytavel.ads.reporter

/**
 * Mutable set of report fields; the four boolean flags start true and every other field starts
 * null.
 */
class ReportPayload {
    var source: String? = null
    var title: String? = null
    var url: String? = null
    var code: String? = null
    var extras: HashMap<String, String>? = null
    var visible = true
    var clickable = true
    var exposed = true
    var forceReport = true

    @Deprecated(message = "无效,废弃字段")
    fun legacyNoop() {
        // no-op intentionally
    }
}
