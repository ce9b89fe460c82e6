/*
 * Ad result that also exposes the raw request result and an optional creative bean.
 */
package com.cytavel.ads.event

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.magiccube.v2.binding.RequestResult

interface AdCreativeResult : AdResult {

    val responseAdapter: RequestResult

    val creativeBean: HBAdCreativeBean?
}
