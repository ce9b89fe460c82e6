package com.cytavel.ads.event

import com.cytavel.ads.dataservice.model.HBAdCreativeBean

/**
 * Event that keeps its URL and type as given. For example, type 1 (exposure) with a URL reports a
 * null clickUrl, while type 0 returns the URL. params stays null from the base class.
 */
class ClickAdEvent(
    override val eventType: Int,
    private val url: String?,
    private val creativeBean: HBAdCreativeBean?
) : AbstractAdEvent() {

    // Only click events carry a click URL
    override val clickUrl: String?
        get() = if (eventType == AdEvent.TYPE_CLICK) url else null
}
