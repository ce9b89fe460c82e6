/*
 * Polls the balance-sign result until it is confirmed, retries run out, or login fails.
 * queryBalanceSign schedules runQueryRequest on a main-looper handler, at once on the first
 * attempt and after 3 seconds on each retry. A result other than Y, or an API failure, calls
 * queryBalanceSign again while attemptCount is below retryCount. attemptCount and startTimeMillis
 * persist across attempts, and each final outcome is tracked by reportResult with the count and
 * elapsed time. If the activity is gone, polling stops and no callback runs.
 */
package com.cytavel.allpay.sign.balance

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.model.entity.BalanceSignResultData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.paycomponent.tracking.CashierTracker
import com.cytavel.allpay.sign.model.BalanceSignError
import com.cytavel.allpay.sign.model.api.GetBalanceSignResultRequest
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class BalanceSignPoller(
    var activityReference: WeakReference<Activity>,
    var retryCount: Int
) {
    private var handler: Handler? = null
    private var attemptCount = 0
    /**
     * Set only on the first call while still 0; reportResult measures elapsed time from it.
     */
    private var startTimeMillis = 0L

    fun queryBalanceSign(
        signNo: String?,
        onSuccess: () -> Unit,
        onFailed: (code: Int, msg: String) -> Unit
    ) {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        // A gone activity ends polling quietly, with neither callback invoked.
        if (isActivityGone(activityReference)) {
            return
        }
        // With retryCount 2 and no success, requests go out at about 0, 3 and 6 seconds plus
        // response time, then TIMEOUT_ERROR is reported with attemptCount 2.
        val delay = if (attemptCount == 0) 0L else 3000L
        if (startTimeMillis == 0L) {
            startTimeMillis = System.currentTimeMillis()
        }
        handler?.postDelayed({ runQueryRequest(signNo, this, onSuccess, onFailed) }, delay)
    }

    private fun runQueryRequest(
        signNo: String?,
        currentPoller: BalanceSignPoller,
        onSuccess: () -> Unit,
        onFailed: (code: Int, msg: String) -> Unit
    ) {
        ServiceFactory.createService(BizApiService::class.java)
            .getBalanceSignResult(GetBalanceSignResultRequest(signNo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallbackSubscriber<BalanceSignResultData>() {
                override fun onApiSuccess(data: BalanceSignResultData) {
                    super.onApiSuccess(data)
                    if (currentPoller.isActivityGone(currentPoller.activityReference)) {
                        return
                    }
                    // Only the exact string Y counts as signed; any other value, null included, is
                    // retried.
                    if ("Y" == data.signResult) {
                        // Reported before attemptCount is reset, so tracking records the retries
                        // used.
                        reportResult(true)
                        onSuccess.invoke()
                        attemptCount = 0
                    } else {
                        if (attemptCount < retryCount) {
                            attemptCount++
                            queryBalanceSign(signNo, onSuccess, onFailed)
                        } else {
                            reportResult(false)
                            attemptCount = 0
                            onFailed.invoke(BalanceSignError.TIMEOUT_ERROR.errorCode, BalanceSignError.TIMEOUT_ERROR.errorMsg)
                        }
                    }
                }

                // Request errors are retried the same way as an unsigned result.
                override fun onApiFailed(code: Int, msg: String) {
                    super.onApiFailed(code, msg)
                    if (currentPoller.isActivityGone(currentPoller.activityReference)) {
                        return
                    }
                    if (attemptCount < retryCount) {
                        attemptCount++
                        queryBalanceSign(signNo, onSuccess, onFailed)
                    } else {
                        reportResult(false)
                        attemptCount = 0
                        onFailed.invoke(BalanceSignError.TIMEOUT_ERROR.errorCode, BalanceSignError.TIMEOUT_ERROR.errorMsg)
                    }
                }

                // An invalid login is not retried and ends with NOT_LOGIN.
                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    if (currentPoller.isActivityGone(currentPoller.activityReference)) {
                        return
                    }
                    reportResult(false)
                    attemptCount = 0
                    onFailed.invoke(BalanceSignError.NOT_LOGIN.errorCode, BalanceSignError.NOT_LOGIN.errorMsg)
                }
            })
    }

    private fun reportResult(success: Boolean) {
        CashierTracker
            .trackPaymentResultInquire(
                "com.alphapay.authSignQuery",
                PayTypeEnum.ALL_BALANCE_PAY.channelCode,
                attemptCount,
                if (success) "True" else "False",
                (System.currentTimeMillis() - startTimeMillis).toString()
            )
    }

    private fun isActivityGone(activityReference: WeakReference<Activity>): Boolean {
        val activity = activityReference.get() ?: return true

        // Destroyed or finishing both count as gone, so a response arriving after the screen
        // closes is dropped.
        return activity.isDestroyed || activity.isFinishing
    }
}
