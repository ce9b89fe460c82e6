/*
 * Event carrying a required params map; its type is always TYPE_OTHER, and its click URL stays
 * null from the base class.
 */
package com.cytavel.ads.event

import com.cytavel.ads.dataservice.model.HBAdCreativeBean

class MapAdEvent(
    override val params: Map<String, Any>,
    private val creativeBean: HBAdCreativeBean
) : AbstractAdEvent() {

    override val eventType: Int
        get() = AdEvent.TYPE_OTHER

}
