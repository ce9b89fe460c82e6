package com.cytavel.ads.feedback

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.reporter.ReportPayload

/**
 * Receives clicks on the feedback entry and the outcome of a feedback action.
 */
interface FeedbackCallback {
    fun onFeedbackClick(creativeInfo: HBAdCreativeBean?)

    fun onFeedbackResult(
        feedbackStatus: Int,
        creativeInfo: HBAdCreativeBean?,
        reportInfo: ReportPayload
    )
}
