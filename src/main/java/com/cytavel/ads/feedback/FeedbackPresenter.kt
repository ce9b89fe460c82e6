/*
 * Contract for a feedback view: show, hide or close it, check per creative whether feedback
 * applies, and expose source data.
 */
package com.cytavel.ads.feedback

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean

interface FeedbackPresenter {
    fun showFeedback()

    fun hideFeedback()

    fun isFeedbackEnabled(creativeInfo: HBAdCreativeBean?): Boolean

    fun closeFeedback()

    fun getAdSourcesBeanData(): HBAdSourcesBean?
}
