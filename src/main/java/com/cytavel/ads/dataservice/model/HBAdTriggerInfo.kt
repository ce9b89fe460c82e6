package com.cytavel.ads.dataservice.model

/** What a splash trigger (shake) shows: its text, icon, description and image type (0, 1 or 2). */
data class HBAdTriggerInfo(
    var triggerText: String? = null,
    var triggerIcon: String? = null,
    var triggerDescription: String? = null,
    var triggerImageType: Int = 0,
)
