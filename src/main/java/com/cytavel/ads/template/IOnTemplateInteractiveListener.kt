/*
 * One listener per template, set through ITemplate.setOnTemplateInteractiveListener; only
 * onCloseAll has a default body.
 */
package com.cytavel.ads.template

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.event.AdMarker
import com.cytavel.ads.event.AdResult

/**
 * Interactions that a template hands to its container: results of interactive creatives, calls
 * from a DSL page to native code, custom click protocols and close requests.
 */
interface IOnTemplateInteractiveListener {

    fun onTemplateAdapter(result: AdResult)

    /** A call from a DSL template to native code. */
    fun onTemplateDataChanged(templateData: Map<String, Any?>)

    /** Returns true when the action was handled. */
    fun onCreativeEvent(creative: HBAdCreativeBean, action: String, args: Map<String, Any?>?): Boolean

    fun onTemplateCloseAdClick(click: AdMarker)

    /**
     * Has an empty default body, so implementations need not override it.
     */
    fun onCloseAll() {}
}
