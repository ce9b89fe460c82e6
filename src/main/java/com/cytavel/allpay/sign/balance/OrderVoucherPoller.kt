/*
 * Polls the result for one order voucher until the server reports a final status, the retries run
 * out, or the activity is gone. queryOrderVoucher schedules a delayed request on a main-thread
 * Handler. runQueryRequest sends that request, and on a pending status or an API error it
 * increments attemptCount and calls queryOrderVoucher again. Final outcomes pass through the
 * handle* methods, which end in handleSuccess or handleFailure; both report tracking data and
 * reset attemptCount. attemptCount, startTimeMillis and the stored callbacks are shared by every
 * attempt on the instance.
 */
package com.cytavel.allpay.sign.balance

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.tracking.CashierTracker
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.ZMFreezeError
import com.cytavel.allpay.sign.model.ZMPayAfterUseError
import com.cytavel.allpay.sign.model.api.GetOrderVoucherResultRequest
import com.cytavel.allpay.sign.model.entity.OrderVoucherResultData
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference

class OrderVoucherPoller(
    var activityReference: WeakReference<Activity>,
    var firstQueryDelayMillisecond: Long,
    var intervalMillisecond: Long,
    var retryCount: Int,
    var signType: String
) {
    /**
     * Created lazily on the first call and bound to the main looper, so the delayed queries run on
     * the main thread.
     */
    private var handler: Handler? = null
    /**
     * Number of retries already scheduled. A value of 0 selects the first-query delay, and the
     * value is compared with retryCount to allow or stop another attempt.
     */
    private var attemptCount = 0
    /**
     * A value of 0 means unset. Only the first call sets it, and later retries keep it, so
     * reportResult measures from the start of the poll.
     */
    private var startTimeMillis = 0L

    /**
     * These hold the latest callbacks given to queryOrderVoucher; the handle* methods invoke these
     * fields, not the parameters passed along through runQueryRequest.
     */
    private var successCallback: (() -> Unit)? = null
    private var failureCallback: ((Int, String) -> Unit)? = null

    fun queryOrderVoucher(
        orderVoucherNo: String,
        onSuccess: () -> Unit,
        onFailed: (Int, String) -> Unit
    ) {
        // 若页面已销毁, 停止后续查询
        if (isActivityGone(activityReference)) {
            // Neither callback is invoked here, so the caller receives no result.
            return
        }
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        // 更新回调
        failureCallback = onFailed
        successCallback = onSuccess
        // 计算延迟时间
        val delay = if (attemptCount == 0) firstQueryDelayMillisecond else intervalMillisecond
        // 记录首次开始时间
        if (startTimeMillis == 0L) {
            startTimeMillis = System.currentTimeMillis()
        }
        // 延迟查询
        handler?.postDelayed({
            // With firstQueryDelayMillisecond 1000, intervalMillisecond 3000 and retryCount 3,
            // requests start about 1000, 4000, 7000 and 10000 ms in, four in all, plus request
            // time, before a still-pending result fails.
            runQueryRequest(orderVoucherNo, onSuccess, onFailed)
        }, delay)
    }

    private fun runQueryRequest(
        orderVoucherNo: String,
        onSuccess: () -> Unit,
        onFailed: (Int, String) -> Unit
    ) {
        val bizApiService = ServiceFactory.createService(BizApiService::class.java)
        val request = GetOrderVoucherResultRequest()
        request.orderVoucherNo = orderVoucherNo
        // Results are observed on the main thread, the same thread as the Handler, so attemptCount
        // changes made from these callbacks happen there.
        bizApiService.getOrderVoucherResult(request)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallbackSubscriber<OrderVoucherResultData>() {
                override fun onApiSuccess(data: OrderVoucherResultData) {
                    super.onApiSuccess(data)
                    // 若页面已销毁, 停止后续查询
                    if (isActivityGone(activityReference)) {
                        return
                    }
                    // SUCCESS, FAIL and CLOSE are final; any other value counts as still pending.
                    when (data.orderStatus) {
                        "SUCCESS" -> {
                            handleSuccess()
                        }
                        "FAIL" -> {
                            handleOrderFailed()
                        }
                        "CLOSE" -> {
                            handleOrderClosed()
                        }
                        else -> {
                            // If retryCount is 0 or less, the first pending result ends the poll.
                            if (attemptCount < retryCount) {
                                attemptCount++
                                queryOrderVoucher(orderVoucherNo, onSuccess, onFailed)
                            } else {
                                // When retries run out while the order is pending, this fails with
                                // ZMPayAfterUseError.TIMEOUT_ERROR for every signType.
                                handleFailure(
                                    ZMPayAfterUseError.TIMEOUT_ERROR.errorCode,
                                    ZMPayAfterUseError.TIMEOUT_ERROR.errorMsg
                                )
                            }
                        }
                    }
                }

                override fun onApiFailed(code: Int, msg: String) {
                    super.onApiFailed(code, msg)
                    // 若页面已销毁, 停止后续查询
                    if (isActivityGone(activityReference)) {
                        return
                    }
                    // Request errors use the same retry budget as pending statuses. Once the
                    // budget is spent, they become a timeout chosen by signType.
                    if (attemptCount < retryCount) {
                        attemptCount++
                        queryOrderVoucher(orderVoucherNo, onSuccess, onFailed)
                    } else {
                        handleTimeout()
                    }
                }

                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    // 若页面已销毁, 停止后续查询
                    if (isActivityGone(activityReference)) {
                        return
                    }
                    // A login or token failure is final and does not check the retry budget.
                    handleNotLogin()
                }
            })
    }

    /**
     * Picks the error family by signType: freeze codes for PRE_AUTH_FREEZE, and pay-after-use
     * codes for SIGN_ZHI_MA_PAY_AFTER_USE or any other value. handleOrderClosed, handleTimeout and
     * handleNotLogin follow the same pattern.
     */
    private fun handleOrderFailed() {
        if (signType == HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
            handleFailure(
                ZMPayAfterUseError.ORDER_FAILED_ERROR.errorCode,
                ZMPayAfterUseError.ORDER_FAILED_ERROR.errorMsg
            )
        } else if (signType == HBSignType.PRE_AUTH_FREEZE.type) {
            handleFailure(
                ZMFreezeError.ORDER_FAILED_ERROR.errorCode,
                ZMFreezeError.ORDER_FAILED_ERROR.errorMsg
            )
        } else {
            handleFailure(
                ZMPayAfterUseError.ORDER_FAILED_ERROR.errorCode,
                ZMPayAfterUseError.ORDER_FAILED_ERROR.errorMsg
            )
        }
    }

    private fun handleOrderClosed() {
        if (signType == HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
            handleFailure(
                ZMPayAfterUseError.ORDER_CLOSE_ERROR.errorCode,
                ZMPayAfterUseError.ORDER_CLOSE_ERROR.errorMsg
            )
        } else if (signType == HBSignType.PRE_AUTH_FREEZE.type) {
            handleFailure(
                ZMFreezeError.ORDER_CLOSE_ERROR.errorCode,
                ZMFreezeError.ORDER_CLOSE_ERROR.errorMsg
            )
        } else {
            handleFailure(
                ZMPayAfterUseError.ORDER_CLOSE_ERROR.errorCode,
                ZMPayAfterUseError.ORDER_CLOSE_ERROR.errorMsg
            )
        }
    }

    private fun handleTimeout() {
        if (signType == HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
            handleFailure(
                ZMPayAfterUseError.TIMEOUT_ERROR.errorCode,
                ZMPayAfterUseError.TIMEOUT_ERROR.errorMsg
            )
        } else if (signType == HBSignType.PRE_AUTH_FREEZE.type) {
            handleFailure(
                ZMFreezeError.TIMEOUT_ERROR.errorCode,
                ZMFreezeError.TIMEOUT_ERROR.errorMsg
            )
        } else {
            handleFailure(
                ZMPayAfterUseError.TIMEOUT_ERROR.errorCode,
                ZMPayAfterUseError.TIMEOUT_ERROR.errorMsg
            )
        }
    }

    private fun handleNotLogin() {
        if (signType == HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
            handleFailure(
                ZMPayAfterUseError.NOT_LOGIN.errorCode,
                ZMPayAfterUseError.NOT_LOGIN.errorMsg
            )
        } else if (signType == HBSignType.PRE_AUTH_FREEZE.type) {
            handleFailure(
                ZMFreezeError.NOT_LOGIN.errorCode,
                ZMFreezeError.NOT_LOGIN.errorMsg
            )
        } else {
            handleFailure(
                ZMPayAfterUseError.NOT_LOGIN.errorCode,
                ZMPayAfterUseError.NOT_LOGIN.errorMsg
            )
        }
    }

    private fun handleSuccess() {
        // Reported before the reset, so the tracking event carries the number of retries used.
        reportResult(true)
        successCallback?.invoke()
        attemptCount = 0
    }

    private fun handleFailure(code: Int, msg: String) {
        reportResult(false)
        // Zeroed before the callback runs, so a new poll started from that callback waits
        // firstQueryDelayMillisecond.
        attemptCount = 0
        failureCallback?.invoke(code, msg)
    }

    private fun reportResult(isSuccess: Boolean) {
        // Elapsed milliseconds. For example, a start at 1000 and a report at 11500 give 10500.
        val costTime = System.currentTimeMillis() - startTimeMillis
        // attemptCount here is 0 when the first request already returned a final result.
        CashierTracker.trackPaymentResultInquire(
            "alphapay.ordervoucher.query",
            "107",
            attemptCount,
            if (isSuccess) "True" else "False",
            costTime.toString()
        )
    }

    /**
     * 页面是否已不可用（为空、已销毁或正在结束）
     */
    private fun isActivityGone(activityReference: WeakReference<Activity>): Boolean {
        // A cleared reference counts as gone, and so does a destroyed or finishing activity.
        return activityReference.get()?.let {
            it.isDestroyed || it.isFinishing
        } ?: true
    }
}
