/*
 * Sends a freeze (signing) request built from a FreezeModel and hands the reply to a payment
 * handler. The request runs on an IO thread and its result arrives on the main thread. Only
 * channel "106" is supported. Its freezeParams go to the ALI_PAY handler as a ComponentData
 * credential under "preOrderInfo", and that handler's outcome is forwarded to the controller's
 * PaymentCallback. Unsupported channels and null responses each fail with -1001.
 */
package com.cytavel.allpay.freeze

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.PayHandlerFactory
import com.cytavel.allpay.agentpay.callback.AgentPayCallback
import com.cytavel.allpay.freeze.model.api.FreezeRequest
import com.cytavel.allpay.freeze.model.api.FreezeResponse
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.CredentialData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber

/**
 * 冻结（签约）处理类
 */
class FreezeController(var model: FreezeModel, var callback: PaymentCallback? = null) {

    /**
     * 发起冻结请求
     */
    fun requestFreeze(context: Activity) {

        //创建请求参数
        val request = FreezeRequest().apply {
            // Values are copied when the request is built, so later changes to model do not affect
            // this request.
            freezeOrderVoucherNo = model.freezeOrderVoucherNo
            channelCode = model.channelCode
            freezeAmount = model.freezeAmount
            freezeModel = model.freezeModel
            adCode = model.adCode
            cityCode = model.cityCode
            riskSchemeId = model.riskSchemeId
            freezeExtraAmount = model.freezeExtraAmount
        }

        //创建服务并发起请求
        ServiceFactory.createService(BizApiService::class.java)
            .freeze(request)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object : ApiCallbackSubscriber<FreezeResponse>() {
                override fun onApiSuccess(response: FreezeResponse?) {

                    var isSuccess = false

                    // A null response leaves isSuccess false and is reported as an authorization
                    // failure.
                    response?.let {
                        // The branch uses the channel copied into the request, not the model's
                        // current value.
                        when (request.channelCode) {
                            "106" -> {
                                // 处理ALI支付方式
                                launchAliPay(context, response.freezeParams.orEmpty())
                            }

                            else -> {
                                // 处理其他支付方式
                                callback?.onFailure(-1001, "不支持的渠道")
                            }
                        }

                        // Set for any non-null response, including the unsupported-channel branch,
                        // so that branch reports exactly one failure.
                        isSuccess = true

                    }

                    if (!isSuccess) {
                        callback?.onFailure(-1001, "授权失败")
                    }
                }

                // Server or network failures pass their code and message straight through.
                override fun onApiFailed(code: Int, msg: String) {
                    callback?.onFailure(code, msg)
                }
            })
    }


    /*
        拉起支付宝页面
     */
    private fun launchAliPay(activity: Activity, aliSignStr: String) {
        val componentData = ComponentData()
        val credential = CredentialData()
        // A null freezeParams reaches here as an empty string because of orEmpty.
        credential.params = aliSignStr
        componentData.credential = credential
        val bundle = Bundle()
        bundle.putSerializable("preOrderInfo", componentData)

        // If no handler is created for the ALI_PAY channel code, nothing runs and no callback
        // fires.
        PayHandlerFactory.createHandler(activity, PayTypeEnum.ALI_PAY.channelCode)?.apply {
            extras = bundle
            callback = object : AgentPayCallback {
                override fun onSuccess(result: String) {
                    // The handler's result string is dropped; the payment callback's onSuccess
                    // takes no arguments.
                    this@FreezeController.callback?.onSuccess()
                }

                override fun onFailure(code: Int, msg: String) {
                    this@FreezeController.callback?.onFailure(code, msg)
                }
            }
            // Called last so that extras and callback are both in place before pay() runs.
            pay()
        }
    }


}
