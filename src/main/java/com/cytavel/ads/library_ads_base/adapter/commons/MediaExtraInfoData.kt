package com.cytavel.ads.library_ads_base.adapter.commons

import java.io.Serializable

/**
 * 扩展信息数据
 */
data class MediaExtraInfoData(
    var proType: String? = null,

    /**
     * 优惠券信息
     */
    var coupon: CouponData? = null
) : Serializable
