/*
 * Prepares and starts a standard cashier payment for a chosen channel. buildStartConfirmPayRequest
 * copies the business, amount, location and signing fields of the cashier request onto a
 * StartConfirmPayRequest bound to the channel. startConfirmPay turns that request into an
 * AggregateData and fills in missing location from the configured location provider. It then hands
 * the data and channel to a PayLauncher whose callbacks forward to the caller's lambdas.
 * buildCCbPayConfigRequest maps an AggregateData onto a CCbPayConfigRequest and copies most
 * optional fields only when they have content, so the request's own defaults stay in place
 * otherwise.
 */
package com.cytavel.allpay.paycomponent.cashier

import android.app.Activity
import com.cytavel.allpay.PayLauncher
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.PayTypeUtils
import com.cytavel.allpay.paycomponent.callback.AreaLoadCallback
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.model.api.CCbPayConfigRequest
import com.cytavel.allpay.paycomponent.model.api.StandardCashierRequest
import com.cytavel.allpay.paycomponent.model.api.StartConfirmPayRequest
import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.sign.SignUrls
import com.cytavel.allpay.utils.EmptyUtils
import com.cytavel.allpay.utils.IpUtils
import com.cytavel.allpay.utils.JsonUtils

object CashierPayHelper {

    /**
     * channelCode, isPayAndGranted, marketingActivityId and payProjectGuid come from the
     * arguments, not from request. payProjectGuid defaults to null.
     */
    @JvmStatic
    fun buildStartConfirmPayRequest(
        channelCode: String,
        isPayAndGranted: Boolean,
        marketingActivityId: String?,
        channelData: PayTypeBean,
        payProjectGuid :String? = null,
        request: StandardCashierRequest
    ): StartConfirmPayRequest {
        //generate StartConfirmPayRequest
        return StartConfirmPayRequest(channelData).apply {
            this.channelCode = channelCode
            this.isPayAndGranted = isPayAndGranted
            businessType = request.businessType
            businessScene = request.businessScene
            payMoney = request.payMoney
            payList = request.payList
            adCode = request.adCode
            cityCode = request.cityCode
            creditModel = request.creditModel
            signChannel = request.signChannel
            paramsExt = request.paramsExt
            //set alipayOperationInfo from channel info
            if (!channelData.alipayOperationInfo.isNullOrBlank()) {
                // When the channel's alipayOperationInfo is blank, the request's field is left
                // untouched.
                alipayOperationInfo = channelData.alipayOperationInfo
            }
            //添加营销活动ID
            this.marketingActivityId = marketingActivityId
            this.payProjectGuid = payProjectGuid
            this.frontPageId = request.frontPageId
        }
    }

    /**
     * onSuccess and onFailed report the payment result. onConfirmPaySuccess receives the
     * ComponentData passed to the launcher's load listener.
     */
    @JvmStatic
    fun startConfirmPay(
        context: Activity,
        request: StartConfirmPayRequest,
        onSuccess: () -> Unit,
        onFailed: (code: Int, msg: String) -> Unit,
        onConfirmPaySuccess: (componentData: ComponentData) -> Unit
    ) {
        val aggregateData = AggregateData()
        try {
            // For payMoney "12.50" the amount is 12.5. A value that does not parse as a number
            // leaves the default amount of AggregateData in place.
            aggregateData.amount = request.payMoney.toDouble()
        } catch (e: Exception) {
        }
        aggregateData.payProjectGuid = request.payProjectGuid.orEmpty()
        aggregateData.frontPageId = request.frontPageId
        aggregateData.channel = request.channelCode
        aggregateData.ordersData = request.payList
        aggregateData.isPayAndGranted = request.isPayAndGranted
        // The installment count and seller percent come from the channel's selected fqInfos entry.
        // Both stay null when findSelectedFqInfo returns null.
        val fqInfo: HuaBeiInfoBean? =
            PayTypeUtils.findSelectedFqInfo(request.channelData.fqInfos)
        aggregateData.fqNum = fqInfo?.fqNum
        aggregateData.fqSellerPercent = fqInfo?.fqSellerPercent
        //添加营销活动ID
        aggregateData.marketId = request.marketingActivityId
        //传入端上获取到的定位信息
        aggregateData.adCode = if (request.adCode.isNullOrBlank()) {
            // A blank adCode in the request is replaced by the provider's getAdName, and a blank
            // cityCode by getCity. With no config or provider, both become empty strings.
            AllPayConfigManager.config?.locationProvider?.getAdName().orEmpty()
        } else {
            request.adCode
        }
        //传入端上获取到的定位信息
        aggregateData.cityCode = if (request.cityCode.isNullOrBlank()) {
            AllPayConfigManager.config?.locationProvider?.getCity().orEmpty()
        } else {
            request.cityCode
        }
        //添加签约通道
        aggregateData.signChannel = request.signChannel
        //添加签约场景值
        aggregateData.creditModel = request.creditModel
        // Right after businessType, actionOrigin is fixed to "StandardCashier".
        // buildCCbPayConfigRequest later copies this value when it is not empty.
        aggregateData.businessType = request.businessType
        //设置actionOrigin
        aggregateData.actionOrigin = "StandardCashier"
        //set extension from paramsExt
        aggregateData.extension = request.paramsExt
        //set alipayOperationInfo from request
        aggregateData.alipayOperationInfo = request.alipayOperationInfo

        // pay is called last, so the launcher already has aggregateData, payTypeBean and both
        // callbacks set when it starts.
        val payLauncher = PayLauncher(context)
        payLauncher.aggregateData = aggregateData
        payLauncher.payTypeBean = request.channelData
        //set callback
        payLauncher.cashierCallback = object : PaymentCallback {
            override fun onFailure(code: Int, msg: String) {
                onFailed.invoke(code, msg)
            }

            override fun onSuccess() {
                onSuccess.invoke()
            }
        }
        // Component data loaded by the launcher is passed straight to onConfirmPaySuccess.
        payLauncher.loadListener = AreaLoadCallback { componentData -> onConfirmPaySuccess(componentData) }
        payLauncher.pay()
    }

    @JvmStatic
    fun buildCCbPayConfigRequest(
        context: Activity,
        aggregateData: AggregateData,
    ): CCbPayConfigRequest {
        // systemCode falls back to an empty string when no config is loaded.
        val systemCode = AllPayConfigManager.config?.appId ?: ""
        return CCbPayConfigRequest().apply {
            amount = aggregateData.amount
            adCode = aggregateData.adCode
            cityCode = aggregateData.cityCode
            channel = aggregateData.channel
            this.businessType = aggregateData.businessType
            this.systemCode = systemCode
            // Orders and combined-with data are sent as JSON strings.
            orders = JsonUtils.toJson(aggregateData.ordersData)
            combinedWith = JsonUtils.toJson(aggregateData.combinedWithData)
            clientIP = IpUtils.getClientIp(context)
            // marketingActivityId is copied even when it is null, unlike the guarded fields below.
            this.marketingActivityId = aggregateData.marketId
            if (!aggregateData.payProjectGuid.isNullOrEmpty())
                payProjectGuid = aggregateData.payProjectGuid
            if (!aggregateData.frontPageId.isNullOrEmpty())
                frontPageId = aggregateData.frontPageId
            if (!aggregateData.hasBundleSaleInfo.isNullOrEmpty())
                hasBundleSaleInfo = aggregateData.hasBundleSaleInfo
            //同时支付授权
            if (aggregateData.isPayAndGranted) {
                // When paying and granting together, the sign success and sign fail URLs are sent
                // as returnUrl and requestFromUrl.
                returnUrl = SignUrls.getSignSuccessUrl()
                requestFromUrl = SignUrls.getSignFailUrl()
            }
            //互联网金融分期信息数据put
            if (!aggregateData.fqNum.isNullOrEmpty()) {
                // fqSellerPercent is copied only together with a non-empty fqNum.
                fqNum = aggregateData.fqNum
                this.fqSellerPercent = aggregateData.fqSellerPercent
            }
            //set actionOrigin
            if (!EmptyUtils.isEmptyString(aggregateData.actionOrigin)) {
                // Each remaining optional field is copied only when it has content, so an empty
                // value never replaces the request's default.
                this.actionOrigin = aggregateData.actionOrigin
            }
            //添加签约场景值
            if (!EmptyUtils.isEmptyString(aggregateData.creditModel)) {
                creditModel = aggregateData.creditModel
            }
            //添加签约通道
            if (!EmptyUtils.isEmptyString(aggregateData.signChannel)) {
                signChannel = aggregateData.signChannel
            }

            if (!aggregateData.extension.isNullOrEmpty()) {
                this.extension = aggregateData.extension
            }

            //set alipay operation info
            if (aggregateData.alipayOperationInfo?.isNotEmpty() == true) {
                this.alipayOperationInfo = aggregateData.alipayOperationInfo
            }
            if (aggregateData.businessLineCode?.isNotEmpty() == true) {
                this.businessLineCode = aggregateData.businessLineCode
            }

        }
    }
}
