/*
 * Describes one selectable payment channel, read by Jackson with unknown JSON fields ignored, and
 * used as a multi-type list item whose itemType tells the adapter which view type to use. A
 * channel can hold nested sub-channels of the same type. Setting isCheck also sets selected, so
 * the two match unless selected is written directly. isBalanceEnough decides whether a balance
 * channel can cover a given amount.
 */
package com.cytavel.allpay.paycomponent.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytavel.allpay.utils.NumberUtils

import java.io.Serializable
import java.math.BigDecimal

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class PayTypeBean : MultiItemEntity, Serializable {

    companion object {
        /**
         * Default itemType, which the no-argument constructor keeps.
         */
        val PAY_TYPE_ITEM = 1
        val PAY_TYPE_DISCOUNT = 2
    }

    var payChannel: String? = ""
    var marketingActivityId: String = ""
    var activityDisplayText: String = ""
    var promptTag: String? = ""
    var channelCode: String? = ""
    var isCheck = false
        set(value) {
            field = value
            selected = value
        }
    var agreementText: String? = ""
    var agreementChannelCode: String? = ""
    var userName: String? = ""
    var icon: String? = ""
    var path: String? = ""
    var subIconUrl: String? = ""
    var needGuidUseSettleBal: Boolean = false

    /**
     * Parsed as a BigDecimal by isBalanceEnough, where null is treated as "0".
     */
    var accountBalance: String? = "0"
    var hasSubChannel: String? = "N"
    var signButtonTitle: String? = ""
    var checkFold = false
    var selected: Boolean = false
    var switchStates: Boolean = false
    var isSubChannelShow: Boolean = false
    var subChannelList: List<PayTypeBean>? = null
    var alipayOperationInfo: String? = null
    var reducedAmount: String? = ""
    var realAmount: String? = ""
    var extension: HashMap<String, Any?>? = null
    var guidUseSettleBalText: String? = ""
    var guidUseSettleBalTitle: String? = ""
    var supportAgreement: Boolean = false
    var supportWxpayScore: Boolean = false
    override var itemType: Int = PAY_TYPE_ITEM
    var position = 0
    var number = 0
    /**
     * When non-null, this value is returned by isBalanceEnough in place of the computed
     * comparison.
     */
    var balanceEnough: Boolean? = null
    var phoneNum: String? = null
    var fqInfos: List<HuaBeiInfoBean>? = null //花呗分期信息

    constructor()
    constructor(itemType: Int) {
        this.itemType = itemType
    }

    fun isBalanceChannel(): Boolean {
        return channelCode == PayTypeEnum.BALANCE_PAY.channelCode ||
                channelCode == PayTypeEnum.BALANCE_PAY_020.channelCode ||
                channelCode == PayTypeEnum.BALANCE_PAY_1601.channelCode
    }

    /**
     * Non-balance channels always pass. Otherwise a preset balanceEnough wins. If there is none,
     * payMoney must pass NumberUtils.isNumeric and is then compared with accountBalance. For
     * example, a balance of "10.00" against "9.5" gives true. An unparsable balance throws inside
     * the try and gives false.
     */
    fun isBalanceEnough(payMoney: String): Boolean {
        if (!isBalanceChannel()) {
            return true
        }
        if (balanceEnough != null) {
            return balanceEnough ?: false
        }
        if (!NumberUtils.isNumeric(payMoney)) {
            return false
        }
        var isEnough = false
        try {
            val needMoney = BigDecimal(payMoney)
            val balance = BigDecimal(accountBalance ?: "0")
            // The >= operator uses compareTo, so scale is ignored: "10.0" against "10" counts as
            // enough.
            isEnough = balance >= needMoney
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isEnough
    }
}
