/*
 * Base AdLifecycle extended by the reward, feed and splash adapters. Attach, detach and priority
 * fall through to the AdEventHandler defaults, so priority is null. Expose, click and close each
 * send a report through AdEventReporter.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.params.AdParams
import com.cytavel.ads.library_ads_base.report.AdEventReporter

open class BaseAdAdapter(override val reqInfo: AdRequestInfo) : AdLifecycle {
    override fun onAttach(paramsModel: AdParams) {
        super.onAttach(paramsModel)
    }

    override fun onDetach(paramsModel: AdParams) {
        super.onDetach(paramsModel)
    }

    override fun getPriority(): Int? = super.getPriority()

    /**
     * Overrides must call super, or the expose report is lost.
     */
    override fun onExpose() {
        AdEventReporter.reportExpose()
    }

    override fun onClick() {
        AdEventReporter.reportClick()
    }

    override fun onClose() {
        AdEventReporter.reportClose()
    }
}
