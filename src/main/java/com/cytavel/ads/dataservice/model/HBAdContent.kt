package com.cytavel.ads.dataservice.model

/** The ad server's answer: the ad sources (one a slot) in `adm`. */
data class HBAdContent(var adm: List<HBAdSourcesBean>? = null, var traceId: String? = null)
