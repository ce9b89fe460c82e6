package com.cytavel.ads.feedback

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.reporter.ReportPayload

/**
 * Receives clicks on the feedback entry and the outcome of a feedback action.
 */
interface FeedbackCallback {
    /** The user asked to give negative feedback on the creative. */
    fun trackNegativeFeedback(creativeBean: HBAdCreativeBean)

    /** The user chose the feedback of [type]. */
    fun trackFeedbackContent(type: Int, creativeBean: HBAdCreativeBean, extend: ReportPayload?)
}
