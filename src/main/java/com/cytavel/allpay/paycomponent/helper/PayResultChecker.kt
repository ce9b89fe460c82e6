/*
 * Asks the server for the recorded results of a set of business trade numbers and passes the
 * outcome to caller callbacks. queryPayResult shows a loading dialog, sends the request on the io
 * scheduler and handles the reply on the main thread. There, success, API failure and
 * not-logged-in each dismiss the dialog and then call back. Replies that arrive after the activity
 * is finishing or destroyed are dropped.
 */
package com.cytavel.allpay.paycomponent.helper

import android.app.Activity
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.model.api.GetPayResultSwitchRequest
import com.cytavel.allpay.paycomponent.model.entity.PayResultData
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 支付凭证落库结果查询
 */
class PayResultChecker(private var activity: Activity) {

    private var loadingController: LoadingController? = null

    /**
     * 获取支付落单结果
     *
     * @param onSuccess 成功回调
     * @param onFailed  失败回调
     */
    fun queryPayResult(
        businessTradeNos: ArrayList<String>,
        onSuccess: (PayResultData) -> Unit,
        onFailed: (code: Int, msg: String?) -> Unit
    ) {
        // A failed conversion is treated the same as an empty list.
        val array = try {
            businessTradeNos.toTypedArray<String>()
        } catch (e: Exception) {
            null
        }

        if (array.isNullOrEmpty()) {
            // Empty input fails at once with code -9999 and an empty message, with no loading
            // dialog and no request.
            onFailed.invoke(-9999, "")
            return
        }

        // Each query builds a new controller that replaces the field, so the dismiss calls act on
        // the dialog of the latest query.
        loadingController = LoadingController(activity)
        loadingController?.showLoading()

        ServiceFactory.createService(BizApiService::class.java)
            .getPayResultSwitch(GetPayResultSwitchRequest().also {
                it.businessTradeNos = array
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallbackSubscriber<PayResultData>() {

                override fun onApiSuccess(data: PayResultData) {
                    super.onApiSuccess(data)
                    // A finishing or destroyed activity gets neither a dismiss nor a callback, so
                    // in that case neither onSuccess nor onFailed runs.
                    if (isActivityGone(activity)) {
                        return
                    }
                    loadingController?.dismissLoading()
                    onSuccess.invoke(data)
                }

                override fun onApiFailed(code: Int, msg: String) {
                    super.onApiFailed(code, msg)
                    if (isActivityGone(activity)) {
                        return
                    }
                    loadingController?.dismissLoading()
                    onFailed.invoke(code, msg)
                }

                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    if (isActivityGone(activity)) {
                        return
                    }
                    loadingController?.dismissLoading()
                    // Passed to onFailed as code -1002 with a not-logged-in message.
                    onFailed.invoke(-1002, "用户未登录")
                }
            })
    }

    private fun isActivityGone(activity: Activity): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }
}
