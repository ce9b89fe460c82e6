/*
 * Specialises AdReporter for one ad type, returning fixed code "6" from getAdType.
 */
package com.cytavel.ads.reporter.six

import com.cytavel.ads.reporter.AdReporter

class SixReport(creativeId: String, impId: String) : AdReporter(creativeId, impId) {
    override fun getAdType(): String {
        return "6"
    }
}
