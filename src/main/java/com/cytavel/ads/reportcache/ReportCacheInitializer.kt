/*
 * Every name passed is registered with the same dispatcher object, once per call; a call with no
 * names registers nothing.
 */
package com.cytavel.ads.reportcache

import com.cytavel.ads.reporter.AdTrackReporter

/** Hands the creatives of the given advertisers to [AdEventDispatcher], which reports them to the ad server. */
object ReportCacheInitializer {
    fun init(vararg advertisers: String) {
        advertisers.forEach { AdTrackReporter.registerReporter(it, AdEventDispatcher) }
    }
}
