/*
 * Each public method maps to one fixed action name and passes it to report, which sends it under
 * AdsHolder.tag with no extra parameters.
 */
package com.cytavel.ads.library_ads_base.report

import com.cytavel.ads.library_ads_base.common.AdsHolder

/**
 * Reports the third-party adapters' ad events (expose, click, close, load result) through the
 * reporter registered with AdsConfig; with no config registered or ads disabled the event is dropped.
 */
object AdEventReporter {
    const val EVENT_EXPOSE = "ad_expose"
    const val EVENT_CLICK = "ad_click"
    const val EVENT_CLOSE = "ad_close"
    const val EVENT_LOAD_SUCCESS = "ad_load_success"
    const val EVENT_LOAD_FAILURE = "ad_load_failure"

    fun reportExpose() = report(EVENT_EXPOSE)

    fun reportClick() = report(EVENT_CLICK)

    fun reportClose() = report(EVENT_CLOSE)

    fun reportSuccess() = report(EVENT_LOAD_SUCCESS)

    fun reportFailure() = report(EVENT_LOAD_FAILURE)

    private fun report(action: String) {
        // Checked before the helper, so a disabled state drops events even when a reporter is
        // registered. A null configHelper also drops them silently.
        if (!AdsHolder.isEnabled) return
        AdsHolder.configHelper?.report(AdsHolder.tag, action, null)
    }
}
