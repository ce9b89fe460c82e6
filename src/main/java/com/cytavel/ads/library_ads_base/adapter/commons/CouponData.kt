package com.cytavel.ads.library_ads_base.adapter.commons

import java.io.Serializable

/**
 * 优惠券数据-其他
 */
data class CouponData(
    /**
     * 是否展示优惠券
     */
    var hasCoupon: Boolean? = null,

    /**
     * 优惠券面额
     */
    var amount: String? = null,

    /**
     * 优惠券使用条件
     */
    var threshold: String? = null,

    /**
     * 优惠券的类型
     */
    var type: Int? = null
) : Serializable
