/*
 * Starts a payment for the aggregate order held in aggregateData, choosing between two routes.
 * When the selected payTypeBean carries a userName, the request is serialized to JSON and handed
 * straight to the WeChat mini program handler. Otherwise a pay config is fetched from
 * BizApiService while a loading view shows, and the returned ComponentData picks the channel. Both
 * routes end in launchPay, which wires a handler from PayHandlerFactory to an adapter that
 * normalizes failure codes before they reach cashierCallback. Callers set aggregateData,
 * payTypeBean and the callbacks before calling pay.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.PayHandlerFactory
import com.cytavel.allpay.agentpay.callback.AgentPayCallback
import com.cytavel.allpay.agentpay.callback.PayListener
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.helper.LoadingController
import com.cytavel.allpay.paycomponent.callback.AreaLoadCallback
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.cashier.CashierPayHelper
import com.cytavel.allpay.paycomponent.model.api.CCbPayConfigRequest
import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.paycomponent.tracking.PaymentErrorReporter
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber

class PayLauncher(context: Activity) {

    /**
     * Receives the final success or failure; when null, results go unreported.
     */
    var cashierCallback: PaymentCallback? = null
    /**
     * Notified with the fetched ComponentData before the handler starts, and only on the network
     * route.
     */
    var loadListener: AreaLoadCallback? = null
    var aggregateData: AggregateData? = null
    var activity: Activity = context
    var payTypeBean: PayTypeBean? = null

    fun pay() {
        // Without aggregateData nothing happens and no callback fires.
        val aggregateData = this.aggregateData ?: return
        val request = CashierPayHelper.buildCCbPayConfigRequest(activity, aggregateData)
        // A non-empty userName skips the network round trip entirely.
        if (hasUserName()) {
            payWithMiniProgram(request)
        } else {
            val loadingController = LoadingController(activity)
            loadingController.showLoading(false)
            // The request runs on the io scheduler and results arrive on the main thread, where
            // PayOrderCallback dismisses the loading view and starts the handler.
            ServiceFactory
                .createService(BizApiService::class.java)
                .getPayConfig(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(PayOrderCallback(loadingController, this))
        }
    }

    private fun hasUserName(): Boolean {
        val userName = payTypeBean?.userName
        return !userName.isNullOrEmpty()
    }

    private fun payWithMiniProgram(request: CCbPayConfigRequest) {
        // Insertion-ordered map; pay-type extension entries are added after the request ones, so
        // on a duplicate key the pay-type value wins, e.g. {a:1} then {a:2,b:3} gives {a:2,b:3}.
        val extensionParams: MutableMap<String, Any?> = LinkedHashMap()

        val requestExt = request.extension
        if (requestExt?.isNotEmpty() == true) {
            extensionParams.putAll(requestExt)
        }

        val payTypeExt = payTypeBean?.extension
        if (payTypeExt?.isNotEmpty() == true) {
            extensionParams.putAll(payTypeExt)
        }

        // Blank out request fields before serializing
        request.actionOrigin = ""
        request.currentSdkOS = ""
        request.action = ""
        request.ticket = ""
        request.version = ""
        // A fresh HashMap copy is stored, so later changes to extensionParams do not reach the
        // serialized request.
        request.extension = HashMap(extensionParams)

        val preOrderInfo = JsonUtils.toJson(request)
        val extras = Bundle().apply {
            putString("preOrderInfo", preOrderInfo)
        }

        launchPay(activity, PayTypeEnum.WECHAT_MINI_PROGRAM.channelCode, extras, cashierCallback)
    }

    private fun launchPay(activity: Activity, payType: String, extras: Bundle, callback: PaymentCallback?) {
        // An unknown channel yields no handler, and the method returns without notifying the
        // callback.
        val payHandler = PayHandlerFactory.createHandler(activity, payType) ?: return
        payHandler.extras = extras
        payHandler.payType = payTypeBean
        payHandler.callback = PayCallbackAdapter(callback, payType)
        // The report reads aggregateData when it fires, so it uses whatever the launcher holds at
        // that moment.
        payHandler.listener = object : PayListener {
            override fun onReport(channel: String?) {
                PaymentErrorReporter.reportError(channel, aggregateData)
            }
        }
        payHandler.pay()
    }

    /**
     * Translates handler results into PaymentCallback calls; the success message is discarded.
     */
    private class PayCallbackAdapter(
            private val callback: PaymentCallback?,
            private val channelCode: String,
    ) : AgentPayCallback {

        override fun onSuccess(msg: String) {
            callback?.onSuccess()
        }

        override fun onFailure(errCode: Int, errorMsg: String) {
            // For the four bank channels only -1008 is rewritten to -1001 and other codes pass
            // through; any other channel reports -1999 whatever the original code, e.g. -1008 on
            // the mini program channel becomes -1999.
            var resultCode = errCode
            if (channelCode == PayTypeEnum.BOC_BANK_PAY.channelCode
                    || channelCode == PayTypeEnum.CCB_RMB_PAY.channelCode
                    || channelCode == PayTypeEnum.CCB_DC_PAY.channelCode
                    || channelCode == PayTypeEnum.BCM_RMB_PAY.channelCode) {
                if (resultCode == -1008) {
                    resultCode = -1001
                }
            } else {
                resultCode = -1999
            }
            callback?.onFailure(resultCode, errorMsg)
        }
    }

    private class PayOrderCallback(
            private val loadingController: LoadingController,
            private val payLauncher: PayLauncher,
    ) : ApiCallbackSubscriber<ComponentData>() {

        override fun onApiSuccess(componentData: ComponentData?) {
            super.onApiSuccess(componentData)
            loadingController.dismissLoading()
            // A null body only dismisses the loading view; no callback or handler follows.
            if (componentData != null) {
                payLauncher.loadListener?.onLoadArear(componentData)
                val extras = Bundle()
                // Unlike the mini program route, preOrderInfo here is the Serializable
                // ComponentData itself rather than a JSON string.
                extras.putSerializable("preOrderInfo", componentData)
                payLauncher.launchPay(payLauncher.activity, componentData.channel, extras, payLauncher.cashierCallback)
            }
        }

        override fun onApiFailed(code: Int, errorMessage: String) {
            super.onApiFailed(code, errorMessage)
            loadingController.dismissLoading()
            // The error is reported first, then forwarded with the server code unchanged,
            // bypassing the adapter's code mapping.
            PaymentErrorReporter.reportPaymentError(code.toString(), errorMessage, payLauncher.aggregateData)
            payLauncher.cashierCallback?.onFailure(code, errorMessage)
        }

        override fun notLoginOrTokenInvalid() {
            super.notLoginOrTokenInvalid()
            loadingController.dismissLoading()
            // Login or token problems surface as -1002 with an empty message.
            payLauncher.cashierCallback?.onFailure(-1002, "")
            PaymentErrorReporter.reportPaymentError("", "", payLauncher.aggregateData)
        }
    }
}
