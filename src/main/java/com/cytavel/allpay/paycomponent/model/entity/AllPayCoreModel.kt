/*
 * Carries the cashier's complete input: business and order data, amount, signing and credit
 * options, plus area and city codes read from the configured location provider whenever an
 * instance is created, or null if no config or provider is set.
 */
package com.cytavel.allpay.paycomponent.model.entity

import com.cytavel.allpay.init.AllPayConfigManager
import java.io.Serializable

/**
 * 收银台总入参Model
 *
 */
data class AllPayCoreModel(
    var businessType: String = "",
    var businessScene: String = "",
    var payMoney: String = "",
    var orderInfoBean: List<OrderInfoBean> = emptyList(),
    var needSpecialPay: Boolean = false,
    var signChannel: String = "",
    var creditModel: String = "",
    var adCode: String? = AllPayConfigManager.config?.locationProvider?.getAdName(),
    var cityCode: String? = AllPayConfigManager.config?.locationProvider?.getCity()
): Serializable {
    /**
     * These body properties are outside the data class constructor, so equals, hashCode, toString
     * and copy ignore them.
     */
    var defaultChannelSetting: PayDefaultChannelInfo? = null
    var displayMode: DisplayModeEnum? = null
    var title: String? = ""
    var subTitle: String? = ""
    var extras: HashMap<String, Any>? = HashMap()
    var frontPageId: String? = ""
    /**
     * 是否推荐免密开通,值： 0-默认(不加业务处理逻辑) 1-文案是推荐的 2-文案时不推荐的
     */
    var recommendAgreement: Int? = 0

    /**
     * Silently drops the value when extras has been set to null.
     */
    fun putExtraValue(key: String, value: Any) {
        extras?.put(key, value)
    }


/**
 * 以下为静态常量
 */
companion object {
        /**
         * 免密引导默认(不加文案)
         */
        const val WITHOUT_PWD_DEFAULT = 0

        /**
         * 免密引导推荐开通文案
         */
        const val WITHOUT_PWD_RECOMMENDED = 1

        /**
         * 免密引导不推荐开通文案
         */
        const val WITHOUT_PWD_NOT_RECOMMENDED = 2
    }
}
