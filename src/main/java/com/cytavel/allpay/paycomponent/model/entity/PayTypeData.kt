/*
 * Holds the payment channel list with its display texts and the default agreement and auto-pay
 * settings, read by Jackson with unknown fields ignored. fixSignSwitchStatus copies
 * defaultAutoPaySwitch into each channel's switchStates and returns the same instance, so calls
 * can be chained.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class PayTypeData : Serializable {
    var hasActivityPop: Boolean = false
    var sceneType: String? = null
    var defaultOpenAgreement: Boolean = false
    var defaultAutoPaySwitch: Boolean = false

    var marketingActivityId: String = ""
    var activityDisplayText: String = ""
    var activityGuideText: String = ""
    var payButtonText: String = ""
    var moreChannelTip: String? = "更多支付方式"
    var paySignOrderNo: String = ""
    var foldPromptTag: String? = ""
    var payProjectGuid: String? = ""
    var clientStyle: String? = ""
    var channelList: List<PayTypeBean>? = null
    var extraInfos: Map<String, String>? = null //额外信息
    fun hasSupportSignChannel(): Boolean {
        // Returns false when channelList is null or empty.
        return channelList?.any { it.supportAgreement } ?: false
    }

    fun isDefaultOpenSign(): Boolean {
        return defaultOpenAgreement
    }

    var reducedAmount: String? = ""
    var realAmount: String? = ""

    var signState: Boolean = false

    fun fixSignSwitchStatus(): PayTypeData {
        // When channelList is null, nothing is changed and this is still returned.
        val autoPayOpen = defaultAutoPaySwitch
        channelList?.forEach {
            it.switchStates = autoPayOpen
        }
        return this
    }
}
