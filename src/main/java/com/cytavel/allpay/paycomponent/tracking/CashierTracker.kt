/*
 * Builds analytics events for a standard cashier screen and sends each one through
 * HiUbtManager.trackEvent. Each method creates a single event (custom UbtEvent, page view in or
 * out, exposure or click) and fills its business info. The data comes from a
 * StandardCashierRequest, the PayTypeData that describes the channel list, and sometimes the
 * StandardCashierView. The private helpers at the end turn the shown and folded channel lists into
 * a JSON payScheme string and work out which channel code to report. The object keeps no state, so
 * its methods can be called in any order; most of them swallow exceptions.
 */
package com.cytavel.allpay.paycomponent.tracking

import android.text.TextUtils

import com.cytavel.allpay.paycomponent.model.api.StandardCashierRequest
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.paycomponent.view.StandardCashierView
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.hiubt.event.UbtEvent

object CashierTracker {

    /**
     * Sends a custom triggerExpose_getPayMsg event. When selectedChannel is null, null is passed
     * for choosePayChannel.
     */
    fun trackGetPayMsgExpose(request: StandardCashierRequest, channelCode: String, selectedChannel: PayTypeBean?) {
        try {
            val ubtEvent = UbtEvent("triggerExpose_getPayMsg", "platform").apply {
                putBusinessInfo("businessType", request.businessType)
                putBusinessInfo("business_operate_code", request.businessScene)
                putBusinessInfo("choosePayChannel", selectedChannel?.payChannel)
                putBusinessInfo("channelCode", channelCode)
                // Only the first payList entry supplies order_voucher_no and business_trade_no. A
                // null or empty payList leaves both keys out, and every method below uses the same
                // rule.
                request.payList?.takeIf { it.isNotEmpty() }?.let {
                    putBusinessInfo("order_voucher_no", it[0].guid)
                    putBusinessInfo("business_trade_no", it[0].orderId)
                }
            }
            HiUbtManager.getInstance().trackEvent(ubtEvent)
        } catch (e: Exception) {
            // The failure is printed and not rethrown, so the caller carries on without the event.
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackPaymentError(request: StandardCashierRequest, code: Int, msg: String?) {
        try {
            val baseUbtEvent = PageViewEvent("platform", "PaymentError").apply {
                putBusinessInfo("ApiName", "com.alphapay.getPayChannel")
                putBusinessInfo("ErrorCode", code.toString())
                putBusinessInfo("ErrorMsg", msg)
                putBusinessInfo("business_line_code", request.businessType)
                putBusinessInfo("business_operate_code", request.businessScene)
                putBusinessInfo("order_amount", request.payMoney)
                putBusinessInfo("fund_channels", "")
                request.payList?.takeIf { it.isNotEmpty() }?.let {
                    putBusinessInfo("order_voucher_no", it[0].guid)
                    putBusinessInfo("business_trade_no", it[0].orderId)
                }
            }
            HiUbtManager.getInstance().trackEvent(baseUbtEvent)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun trackStandardCashierPage(
        isPageView: Boolean,
        request: StandardCashierRequest,
        data: PayTypeData?,
        showChannelList: List<PayTypeBean>,
        foldPayChannelList: List<PayTypeBean>,
        mybankSign: StandardCashierView?
    ) {
        try {
            // Both branches produce a BaseUbtEvent, so one apply block fills either kind. true
            // marks entering the page and false marks leaving it.
            val ubtEvent: BaseUbtEvent = if (isPageView) {
                PageViewEvent("platform", "StandardCashier")
            } else {
                PageViewOutEvent("platform", "StandardCashier")
            }.apply {
                // Without a view, AgreementPaySwitch is sent as "NONE".
                putBusinessInfo("AgreementPaySwitch", mybankSign?.getSwitchStatus() ?: "NONE")
                // The == true test maps null data and false alike to "false".
                putBusinessInfo("defaultOpenAgreement", if (data?.defaultOpenAgreement == true) "true" else "false")
                putBusinessInfo("signStatus", if (data?.signState == true) "true" else "false")
                putBusinessInfo("isAgreementRecommend", request.recommendAgreement)
                putBusinessInfo("frontPageId", request.frontPageId ?: "")
                putBusinessInfo("order_amount", request.payMoney)
                request.payList?.takeIf { it.isNotEmpty() }?.let {
                    putBusinessInfo("order_voucher_no", it[0].guid)
                    putBusinessInfo("business_trade_no", it[0].orderId)
                }
                putBusinessInfo("business_operate_code", request.businessScene)
                putBusinessInfo("businessType", request.businessType)
                if (data != null) {
                    // The payScheme comes from buildPayScheme; each shown channel becomes one JSON
                    // entry.
                    putBusinessInfo("payScheme", buildPayScheme(showChannelList, foldPayChannelList, data.moreChannelTip, data.foldPromptTag))
                    if (!data.channelList.isNullOrEmpty()) {
                        // The !! only runs after the isNullOrEmpty check on the line above.
                        // default_paychannel can still be null when nothing in the list is
                        // checked.
                        val selectedBean = resolveSelectedChannelCode(data.channelList!!)
                        putBusinessInfo("default_paychannel", selectedBean)
                        // putBusinessInfo is called once with user_balance for each balance
                        // channel, in list order. A missing balance is sent as an empty string.
                        data.channelList?.forEach { bean ->
                            if (bean.isBalanceChannel() || bean.channelCode == PayTypeEnum.ALL_BALANCE_PAY.channelCode) {
                                putBusinessInfo("user_balance", bean.accountBalance ?: "")
                            }
                        }
                        // Here pay_scheme_id is sent only when the channel list is non-empty.
                        // trackMoreChannelClick sends it whenever data is present.
                        putBusinessInfo("pay_scheme_id", data.payProjectGuid)
                    }
                    // marketingActivityId is read without a null check. DiscountTag is omitted
                    // when it is empty.
                    if (data.marketingActivityId.isNotEmpty()) {
                        putBusinessInfo("DiscountTag", data.marketingActivityId)
                    }
                    // discountText is the same foldPromptTag that buildPayScheme uses as the
                    // promptTag of its appended "more" entry.
                    val discountText = data.foldPromptTag
                    putBusinessInfo("discountText", discountText ?: "")
                }
            }
            HiUbtManager.getInstance().trackEvent(ubtEvent)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun trackMoreChannelClick(
        isPageView: Boolean,
        request: StandardCashierRequest,
        data: PayTypeData?,
        showChannelList: List<PayTypeBean>,
        foldPayChannelList: List<PayTypeBean>
    ) {
        // There is no try block here, so an exception from building or sending the event reaches
        // the caller. true sends an exposure of the "more" entry and false sends a click on it.
        val ubtEvent: BaseUbtEvent = if (isPageView) {
            ExposeEvent("platform", "StandardCashier", "StandardCashier_More", "StandardCashier_More", 1)
        } else {
            ClickButtonEvent("platform", "StandardCashier", "StandardCashier_More")
        }.apply {
            if (data != null) {
                putBusinessInfo("payScheme", buildPayScheme(showChannelList, foldPayChannelList, data.moreChannelTip, data.foldPromptTag))
                putBusinessInfo("pay_scheme_id", data.payProjectGuid)
                val discountText = data.foldPromptTag
                putBusinessInfo("discountText", discountText ?: "")
            }
            request.payList?.takeIf { it.isNotEmpty() }?.let {
                putBusinessInfo("order_voucher_no", it[0].guid)
                putBusinessInfo("business_trade_no", it[0].orderId)
            }
            putBusinessInfo("order_amount", request.payMoney)
            putBusinessInfo("business_operate_code", request.businessScene)
            putBusinessInfo("businessType", request.businessType)
        }
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    @JvmStatic
    fun trackMybankSignClick(
        isPageView: Boolean,
        request: StandardCashierRequest,
        data: PayTypeData?,
        showChannelList: List<PayTypeBean>,
        foldPayChannelList: List<PayTypeBean>
    ) {
        try {
            // Exposure or click for the MYbank sign entry, chosen by isPageView in the same way as
            // the other entry methods.
            val ubtEvent: BaseUbtEvent = if (isPageView) {
                ExposeEvent(
                    "platform",
                    "StandardCashier",
                    "StandardCashier_MYbank_Sign",
                    "StandardCashier_MYbank_Sign",
                    1
                )
            } else {
                ClickButtonEvent("platform", "StandardCashier", "StandardCashier_MYbank_Sign")
            }.apply {
                putBusinessInfo("businessType", request.businessType)
                putBusinessInfo("business_operate_code", request.businessScene)
                putBusinessInfo("order_amount", request.payMoney)
                if (data != null) {
                    // orEmpty makes a null channel list send no user_balance, without throwing.
                    data.channelList.orEmpty().forEach { bean ->
                        if (bean.isBalanceChannel() || bean.channelCode == PayTypeEnum.ALL_BALANCE_PAY.channelCode) {
                            putBusinessInfo("user_balance", bean.accountBalance ?: "")
                        }
                    }
                    putBusinessInfo("payScheme", buildPayScheme(showChannelList, foldPayChannelList, data.moreChannelTip, data.foldPromptTag))
                }
                request.payList?.takeIf { it.isNotEmpty() }?.let {
                    putBusinessInfo("order_voucher_no", it[0].guid)
                    putBusinessInfo("business_trade_no", it[0].orderId)
                }
            }
            HiUbtManager.getInstance().trackEvent(ubtEvent)
        } catch (e: Exception) {
        }
    }

    /**
     * Reports whether signing succeeded. openStatus is the Int 1 or 0, not text, and a null
     * userBalance becomes an empty string.
     */
    fun trackSignResult(isSignState: Boolean, userBalance: String?, request: StandardCashierRequest) {
        try {
            val ubtEvent = UbtEvent("openResult_stlbalance_signresult", "platform").apply {
                putBusinessInfo("openStatus", if (isSignState) 1 else 0)
                request.payList?.takeIf { it.isNotEmpty() }?.let {
                    putBusinessInfo("order_voucher_no", it[0].guid)
                    putBusinessInfo("business_trade_no", it[0].orderId)
                }
                putBusinessInfo("businessType", request.businessType)
                putBusinessInfo("order_amount", request.payMoney)
                putBusinessInfo("user_balance", userBalance ?: "")
            }
            HiUbtManager.getInstance().trackEvent(ubtEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackSignPayClick(
        isPageView: Boolean,
        isAgreement: Boolean?,
        request: StandardCashierRequest,
        payTypeBean: PayTypeBean,
        data: PayTypeData?,
        showChannelList: List<PayTypeBean>,
        foldPayChannelList: List<PayTypeBean>,
        mybankSign: StandardCashierView?
    ) {
        try {
            // Exposure or click for the sign-pay button. The rest of the block fills the same keys
            // for both kinds.
            val ubtEvent: BaseUbtEvent = if (isPageView) {
                ExposeEvent(
                    "platform",
                    "StandardCashier",
                    "StandardCashier_SignPay", "StandardCashier_SignPay", 1
                )
            } else {
                ClickButtonEvent("platform", "StandardCashier", "StandardCashier_SignPay")
            }.apply {
                // isNewStyle is true only when a view is present and its sign style is exactly
                // "NEW".
                val isNewStyle = mybankSign?.let { it.getSignStyle() == "NEW" } ?: false
                putBusinessInfo(
                    "channelCode",
                    resolveSignChannelCode(isAgreement, request, payTypeBean, data, mybankSign)
                )

                val payChannel = payTypeBean.payChannel
                // The first checked sub-channel wins over the parent. For example, if the second
                // of three sub-channels is checked, its payChannel is sent; with no sub list or no
                // checked entry, the parent payChannel is sent.
                val checkedSubChannel = payTypeBean.subChannelList?.firstOrNull { it.isCheck }
                putBusinessInfo("choosePayChannel", if (checkedSubChannel != null) checkedSubChannel.payChannel else payChannel)
                putBusinessInfo("businessType", request.businessType)
                putBusinessInfo("business_operate_code", request.businessScene)
                putBusinessInfo("wxScoreSupportAgreement", payTypeBean.supportWxpayScore.toString())
                putBusinessInfo("supportAgreement", payTypeBean.supportAgreement.toString())
                putBusinessInfo("AgreementPaySwitch", mybankSign?.getSwitchStatus() ?: "NONE")
                putBusinessInfo("isNewSignPayVersion", isNewStyle.toString())
                // Unlike trackStandardCashierPage, this method converts recommendAgreement to text
                // before sending it.
                putBusinessInfo("isAgreementRecommend", request.recommendAgreement.toString())
                // signStatus, pay_scheme_id, defaultOpenAgreement and payScheme appear only when
                // data is non-null. A null payProjectGuid is sent as an empty string.
                data?.let {
                    putBusinessInfo("signStatus", it.signState.toString())
                    putBusinessInfo("pay_scheme_id", data.payProjectGuid ?: "")
                    putBusinessInfo("defaultOpenAgreement", it.defaultOpenAgreement.toString())
                    putBusinessInfo(
                        "payScheme",
                        buildPayScheme(showChannelList, foldPayChannelList, data.moreChannelTip, data.foldPromptTag)
                    )
                }

                request.payList?.takeIf { it.isNotEmpty() }?.let {
                    putBusinessInfo("order_voucher_no", it[0].guid)
                    putBusinessInfo("business_trade_no", it[0].orderId)
                }

                // The when maps false to "0" and true to "1". A null isAgreement yields null, and
                // the let then skips payButtonType entirely.
                when (isAgreement) {
                    false -> "0"
                    true -> "1"
                    else -> null
                }?.let {
                    putBusinessInfo("payButtonType", it)
                }
                // Both button texts fall back to empty strings when no view is passed.
                putBusinessInfo("payButtonName", mybankSign?.getPayTextString() ?: "")
                putBusinessInfo("agreementButtonText", mybankSign?.getSignTextString() ?: "")
            }
            HiUbtManager.getInstance().trackEvent(ubtEvent)
        } catch (e: Exception) {
        }
    }

    /**
     * Records one result-polling call. count goes out as a number, and with no try block any
     * exception reaches the caller.
     */
    fun trackPaymentResultInquire(action: String, channelCode: String, count: Int, callResult: String, requestTime: String) {
        val ubtEvent = UbtEvent("PaymentResultinquire", "platform").apply {
            putBusinessInfo("callduration", requestTime)
            putBusinessInfo("callresult", callResult)
            putBusinessInfo("Pollingtimes", count)
            putBusinessInfo("channel_code", channelCode)
            putBusinessInfo("action", action)
        }
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    /**
     * Records a payment function invoked from a hybrid page. TextUtils.isEmpty treats null and ""
     * the same, so either one leaves that key out.
     */
    @JvmStatic
    fun trackHybridPayFunc(
        techStack: String,
        businessType: String?,
        businessOperateCode: String?,
        funcName: String,
        extra: Map<String, Any>?
    ) {
        try {
            val ubtEvent = UbtEvent("triggerExpose_hybirdPayFunc", "platform").apply {
                putBusinessInfo("techStack", techStack)
                if (!TextUtils.isEmpty(businessType)) {
                    putBusinessInfo("businessType", businessType)
                }
                if (!TextUtils.isEmpty(businessOperateCode)) {
                    putBusinessInfo("business_operate_code", businessOperateCode)
                }
                putBusinessInfo("funcName", funcName)
                extra?.let {
                    // The extra map is sent as a single JSON string, and a null map omits the key.
                    putBusinessInfo("extra", JsonUtils.toJson(it))
                }
            }
            HiUbtManager.getInstance().trackEvent(ubtEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Serializes the shown channels; a "more" entry is appended only when no shown channel is also in the fold list.
    private fun buildPayScheme(
        mainList: List<PayTypeBean>,
        foldList: List<PayTypeBean>,
        foldChannelName: String?,
        discountText: String?
    ): String {
        // The flag becomes false as soon as any shown channel code equals any folded one. Kotlin
        // == also counts two null codes as equal. For example, shown [A,B] with fold [C] keeps it
        // true, while fold [B,C] clears it.
        var needAppendFoldChannel = true
        mainList.forEach { item ->
            foldList.forEach { foldItem ->
                if (foldItem.channelCode == item.channelCode) {
                    needAppendFoldChannel = false
                }
            }
        }
        val payTypeList = mutableListOf<Map<String, String>>()
        // Every shown channel adds one map, in list order. Keys with empty values are skipped, so
        // a channel with neither a code nor a tag adds {}. LinkedHashMap keeps channelCode ahead
        // of promptTag in the output.
        mainList.forEach {
            val map = LinkedHashMap<String, String>().apply {
                it.channelCode?.let { channelCode ->
                    if (channelCode.isNotEmpty()) {
                        put("channelCode", channelCode)
                    }
                }
                if (!it.promptTag.isNullOrEmpty()) {
                    put("promptTag", it.promptTag.toString())
                }
            }
            payTypeList.add(map)
        }
        if (needAppendFoldChannel && foldList.isNotEmpty()) {
            // The "more" entry puts a display name in channelCode: foldChannelName, or the
            // built-in default label when that is null.
            val defaultName = foldChannelName ?: "更多支付方式"
            val map = LinkedHashMap<String, String>().apply {
                put("channelCode", defaultName)
                put("promptTag", discountText ?: "")
            }
            payTypeList.add(map)
        }
        // For example, shown [A with tag "x"], fold [C], and null name and discount give a JSON
        // array of two entries: {channelCode:A, promptTag:x} and {channelCode:default label,
        // promptTag:""}.
        return JsonUtils.toJson(payTypeList)
    }

    /**
     * Picks the first channel that is checked itself or has a checked sub-channel.
     */
    private fun resolveSelectedChannelCode(channels: List<PayTypeBean>): String? {
        var selected = channels.firstOrNull {
            it.isCheck || (it.subChannelList?.any { sub -> sub.isCheck } == true)
        }
        val subList = selected?.subChannelList
        // When the picked channel has sub-channels, the checked sub-channel replaces it. A checked
        // parent whose sub-channels are all unchecked therefore makes this return null.
        if (!subList.isNullOrEmpty()) {
            selected = subList.firstOrNull { it.isCheck }
        }
        return selected?.payChannel
    }

    // Uses the agreement channel code while the agreement is not yet signed and would be opened; otherwise the plain or checked sub-channel code.
    private fun resolveSignChannelCode(
        isAgreement: Boolean?,
        request: StandardCashierRequest,
        channel: PayTypeBean,
        data: PayTypeData?,
        mybankSign: StandardCashierView?
    ): String {
        // The agreement branch applies only when the channel supports agreements, signing is not
        // confirmed (a null data counts as unsigned), and isAgreement is true or null.
        if (channel.supportAgreement && data?.signState != true && isAgreement != false) {
            val agreement = channel.agreementChannelCode ?: ""
            val channelCode = channel.channelCode ?: ""
            return if (mybankSign?.getSignStyle() == "NEW") {
                val recommend = request.recommendAgreement
                // In the NEW style, recommendAgreement 1 forces the agreement code and 2 forces
                // the plain code. Any other value defers to defaultOpenAgreement.
                when {
                    recommend == 1 -> agreement
                    recommend == 2 -> channelCode
                    (data?.defaultOpenAgreement == true) -> agreement
                    else -> channelCode
                }
            } else if (data?.defaultOpenAgreement == true || mybankSign?.getSwitchStatus() == "ON") {
                agreement
            } else {
                channelCode
            }
        }

        val childList = channel.subChannelList
        if (!childList.isNullOrEmpty()) {
            // With sub-channels present, only a checked one can supply the code. If none is
            // checked, the result is an empty string, never the parent's code.
            val childChannel = childList.firstOrNull { it.isCheck } ?: return ""
            return childChannel.channelCode ?: ""
        }

        // With no sub-channels, the channel's own code is returned, or an empty string when it has
        // none.
        return channel.channelCode ?: ""
    }
}
