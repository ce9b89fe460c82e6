/*
 * Serves a web page's third-party payment in two calls. requestThirdPayInfo fetches the order's
 * pay data from the gateway on an IO thread and reports its url on the main thread. pay wraps
 * wallet data into a ComponentData and hands it to the matching channel handler. The two calls
 * keep no state between them, and each reports only through its callback.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.PayHandlerFactory
import com.cytavel.allpay.agentpay.callback.AgentPayCallback
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.callback.ResultCallback
import com.cytavel.allpay.paycomponent.model.api.ThirdPaymentInfoRequest
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.CredentialData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.paycomponent.model.entity.ThirdPaymentInfoResponse
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Payment for a third party's order, as the web page asks for it (the "ThirdPay" bridge): the
 * gateway's pay or sign data for the order, then a payment with that data in the wallet app.
 */
object PayManager {

    /** Pay type of [pay]: WeChat. */
    const val PAY_TYPE_WECHAT = 1

    /** Pay type of [pay]: Alipay. */
    const val PAY_TYPE_ALIPAY = 2

    /**
     * Asks the gateway for the pay (or sign) data of a third party's order; [callback] gets the
     * data's url, or the gateway's failure.
     */
    @JvmStatic
    fun requestThirdPayInfo(
        businessType: String, userId: String?, serialNumber: String, thirdCode: String,
        callback: ResultCallback
    ) {
        // The user id travels as userNewId, and a null userId is passed on as null.
        val request = ThirdPaymentInfoRequest().apply {
            userNewId = userId
            this.businessType = businessType
            this.serialNumber = serialNumber
            this.thirdCode = thirdCode
        }
        // The gateway call runs on an IO thread and its outcome is delivered on the main thread,
        // so both callback methods may touch the UI.
        ServiceFactory.createService(BizApiService::class.java)
            .getThirdPaymentInfo(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallbackSubscriber<ThirdPaymentInfoResponse>() {
                override fun onApiSuccess(data: ThirdPaymentInfoResponse?) {
                    super.onApiSuccess(data)
                    // The base subscriber's handling runs first. A missing response or url becomes
                    // "", so onSuccess never gets null, and callers must read "" as no data.
                    callback.onSuccess(data?.url.orEmpty())
                }

                override fun onApiFailed(code: Int, msg: String) {
                    super.onApiFailed(code, msg)
                    callback.onFailure(code, msg)
                }
            })
    }

    /**
     * Pays with the wallet's order data ([PAY_TYPE_WECHAT] or [PAY_TYPE_ALIPAY]) through the
     * channel's handler.
     */
    @JvmStatic
    fun pay(activity: Activity, payType: Int, data: String, callback: PaymentCallback) {
        // Any payType other than PAY_TYPE_WECHAT selects the Alipay channel. For example, payType
        // 3 pays with Alipay.
        val channelCode = if (payType == PAY_TYPE_WECHAT) PayTypeEnum.WECHAT_PAY.channelCode else PayTypeEnum.ALI_PAY.channelCode
        // When the factory has no handler for the channel, the method returns without touching
        // callback, so the caller gets no result at all.
        val handler = PayHandlerFactory.createHandler(activity, channelCode) ?: return
        // The wallet data becomes the credential params of a ComponentData under "preOrderInfo",
        // which is where the Alipay and WeChat handlers read their order.
        val componentData = ComponentData().apply {
            credential = CredentialData().apply { params = data }
        }
        handler.extras = Bundle().apply { putSerializable("preOrderInfo", componentData) }
        // The channel's result text is dropped. The caller only learns of success, or gets the
        // channel's failure code and message.
        handler.callback = object : AgentPayCallback {
            override fun onSuccess(result: String) {
                callback.onSuccess()
            }

            override fun onFailure(code: Int, msg: String) {
                callback.onFailure(code, msg)
            }
        }
        handler.pay()
    }
}
