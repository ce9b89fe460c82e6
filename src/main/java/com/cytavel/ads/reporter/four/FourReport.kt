/*
 * Specialises AdReporter for one ad type, returning fixed code "4" from getAdType.
 */
package com.cytavel.ads.reporter.four

import com.cytavel.ads.reporter.AdReporter

class FourReport(creativeId: String, impid: String) : AdReporter(creativeId, impid) {

    override fun getAdType(): String {
        return "4"
    }
}
