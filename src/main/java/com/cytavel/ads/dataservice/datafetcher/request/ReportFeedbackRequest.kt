/*
 * The body of a feedback report, tagged with the feedback action. Its fields use the same ids as a
 * TrackerBean's module, element, task and material fields.
 */
package com.cytavel.ads.dataservice.datafetcher.request

import com.cytavel.ads.base.http.request.BaseRequest
import com.cytavel.networking.http.core.ActionValue

/** The user's negative feedback on a creative. */
@ActionValue("adx.ssp.feedback")
class ReportFeedbackRequest : BaseRequest() {
    /**
     * Zero and null are the defaults sent when a field is left unset.
     */
    var feedbackType: Int = 0
    var moduleId: String? = null
    var elemId: String? = null
    var createId: String? = null
    var taskName: String? = null
    var taskId: String? = null
    var childTaskId: String? = null
    var rollNum: Int = 0
    var childTaskName: String? = null
    var materialId: String? = null
    var aiSentence: String? = null
    var businessId: String? = null
    var moduleBusinessId: String? = null
}
