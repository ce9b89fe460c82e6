/*
 * Polls the payment-status endpoint for one order until it reports paid, the retry budget runs
 * out, or login is lost. queryOrder posts each query to a main-looper Handler, at once the first
 * time and after interval on each retry, and every response either finishes or calls queryOrder
 * again. retryCount, startTime and the lazily made handler are instance state shared across
 * rounds, so overlapping sequences on one poller would share one counter. Once the weakly held
 * Activity is gone, finishing or destroyed, polling stops without calling either callback.
 */
package com.cytavel.allpay.paycomponent.polling

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.agentpay.payboc.model.api.BOCPayConfigRequest
import com.cytavel.allpay.agentpay.payboc.model.entity.BocPayResultBean
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.tracking.CashierTracker
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * 轮询查单
 */
class OrderQueryPoller(var activityReference: WeakReference<Activity>) {

    // 控制轮询次数
    private var retryCount = 0

    // 轮询的开始时间
    private var startTime: Long = 0L

    /**
     * Created on the first queryOrder call and reused for all later rounds.
     */
    private var handler: Handler? = null

    /**
     * 轮询查单的入口方法
     */
    fun queryOrder(
        orderNo: String?,
        maxRetryCount: Int,
        businessType: String?,
        interval: Long,
        orderId: String?,
        voucherNo: String?,
        onSuccess: () -> Unit,
        onFailed: (Int, String) -> Unit
    ) {
        if (handler == null) {
            // 初始化轮询信息
            handler = Handler(Looper.getMainLooper())
        }

        // startTime is set only while it is zero, so the reported elapsed time covers the whole
        // sequence from the first call.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        // 首次查询立即执行，之后按间隔延迟
        val delay = if (retryCount == 0) 0L else interval
        if (isActivityInvalid(activityReference)) {
            return
        }
        // 轮询接口
        handler?.postDelayed({
            val apiService = ServiceFactory.createService(BizApiService::class.java)
            // The query uses voucherNo as guid and substitutes empty strings for a null orderId or
            // businessType; orderNo is not sent and only feeds tracking.
            val request = BOCPayConfigRequest()
            request.guid = voucherNo
            request.orderId = orderId ?: ""
            request.businessType = businessType ?: ""
            apiService.queryPayStatus(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallbackSubscriber<BocPayResultBean>() {
                    override fun onApiSuccess(data: BocPayResultBean) {
                        super.onApiSuccess(data)
                        if (isActivityInvalid(activityReference)) {
                            return
                        }
                        // A payStatus of 1 ends polling as success; any other status counts as not
                        // yet paid and takes the same retry path as an API failure.
                        if (data.payStatus == 1) {
                            // 支付成功
                            onSuccess.invoke()
                            reportQueryResult(true, orderNo)
                            retryCount = 0
                        } else {
                            // With maxRetryCount 3, queries run at retryCount 0, 1, 2 and 3, four
                            // in all, before the fourth unpaid result reports a timeout; a
                            // maxRetryCount of 0 allows only the one immediate query.
                            if (retryCount < maxRetryCount) {
                                retryCount = retryCount + 1
                                queryOrder(
                                    orderNo,
                                    maxRetryCount,
                                    businessType,
                                    interval,
                                    orderId,
                                    voucherNo,
                                    onSuccess,
                                    onFailed
                                )
                            } else {
                                // 查询超时
                                reportQueryResult(false, orderNo)
                                // retryCount is reset after reporting so the tracked count
                                // reflects the attempts made, and the next sequence starts with an
                                // immediate query.
                                retryCount = 0
                                onFailed.invoke(-1009, "")
                            }
                        }
                    }

                    override fun onApiFailed(code: Int, msg: String) {
                        super.onApiFailed(code, msg)
                        if (isActivityInvalid(activityReference)) {
                            return
                        }
                        if (retryCount < maxRetryCount) {
                            retryCount = retryCount + 1
                            queryOrder(
                                orderNo,
                                maxRetryCount,
                                businessType,
                                interval,
                                orderId,
                                voucherNo,
                                onSuccess,
                                onFailed
                            )
                        } else {
                            // 查询超时
                            reportQueryResult(false, orderNo)
                            retryCount = 0
                            onFailed.invoke(-1009, "")
                        }
                    }

                    // A login or token problem stops polling at once, with no retry and no
                    // Activity check, and fails with the same code as a timeout.
                    override fun notLoginOrTokenInvalid() {
                        super.notLoginOrTokenInvalid()
                        reportQueryResult(false, orderNo)
                        retryCount = 0
                        onFailed.invoke(-1009, "")
                    }
                })
        }, delay)
    }

    /**
     * 查单埋点
     */
    private fun reportQueryResult(isSuccess: Boolean, orderNo: String?) {
        // Sends the current retryCount, "True" or "False", and the milliseconds since startTime as
        // a string, so callers report before resetting retryCount.
        CashierTracker.trackPaymentResultInquire(
            action = "com.alphapay.paymentOrder.singleQuery",
            channelCode = orderNo ?: "",
            count = this.retryCount,
            if (isSuccess) "True" else "False",
            (System.currentTimeMillis() - this.startTime).toString()
        )
    }

    /**
     * 检查 Activity 是否有效
     */
    private fun isActivityInvalid(activityRef: WeakReference<Activity>): Boolean {
        val activity = activityRef.get()
        // A cleared reference, a destroyed Activity or a finishing Activity all count as invalid.
        return activity == null || activity.isDestroyed || activity.isFinishing
    }
}
