/*
 * Implementations must return a TemplateBean even when slotId or model is null, because the return
 * type is non-null.
 */
package com.cytavel.ads.provider

import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean

/** How one advertiser's creatives turn their template segment into the template the views render. */
interface AdvertiserConfig {
    fun createTemplate(slotId: String?, model: Model?): TemplateBean
}
