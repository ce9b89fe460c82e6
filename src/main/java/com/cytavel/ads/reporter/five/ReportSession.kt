/*
 * Specialises AdReporter for one ad type, returning fixed code "5" from getAdType.
 */
package com.cytavel.ads.reporter.five

import com.cytavel.ads.reporter.AdReporter

class ReportSession(creativeId: String, impId: String) : AdReporter(creativeId, impId) {

    override fun getAdType(): String {
        return "5"
    }
}
