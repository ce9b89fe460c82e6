/*
 * Shows a non-cancelable bottom sheet after a successful payment, with the paid amount and an
 * optional embedded view supplied by CrossViewProvider. It also tracks the sheet's view, exit and
 * finish-button events. Tapping the action button dismisses the sheet and then delivers success to
 * the PaymentCallback, either at once or after a 400 ms main-thread delay when polling is enabled.
 * The provider receives the p_pay_success event on every dismissal. If inflation returns null only
 * that event is sent, and if a step throws, success is delivered and the event sent straight away.
 */
package com.cytavel.allpay.paysuccess

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.allpay.R
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.init.CrossViewProvider
import com.cytavel.allpay.paycomponent.callback.PaymentResultCallback
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.model.entity.PayResultOrderInfo
import com.cytavel.allpay.paycomponent.view.BottomDialog
import com.cytavel.publicbundle.util.DensityUtils
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.TypefaceCache

class PaySuccessDialog(
        val context: Context,
        private val crossViewListener: CrossViewProvider?,
) {

    /**
     * outParams may carry realAmount and discountAmount as strings and orders as a list of
     * PayResultOrderInfo; values of any other type are treated as absent.
     */
    fun showSuccess(callback: PaymentCallback?, outParams: Map<String, Any?>?) {
        try {
            val view = LayoutInflater.from(context).inflate(R.layout.pay_view_platform_success, null)
            // A null view sends the event only; the callback is not invoked on this path.
            if (view == null) {
                crossViewListener?.dispatchEvent("p_pay_success")
                return
            }
            val bottomDialog = BottomDialog(context, R.style.payDialog)
            // Back presses and outside taps do not close the sheet, so the action button is the
            // route to dismissal here.
            bottomDialog.setCancelable(false)
            bottomDialog.setCanceledOnTouchOutside(false)
            bottomDialog.setContentView(view)
            // Runs on each dismissal, pairing the page-view-out event with the page view tracked
            // after show.
            bottomDialog.setOnDismissListener {
                trackPageViewOut(outParams)
                crossViewListener?.dispatchEvent("p_pay_success")
            }

            // set amount
            val amountTv = view.findViewById<TextView?>(R.id.amountTv)
            if (amountTv != null) {
                try {
                    // Font loading failures are ignored and the default typeface stays.
                    val typeface = TypefaceCache.loadTypeface(amountTv.getContext(),
                            TypefacesType.DIN_ALTERNATE)
                    amountTv.setTypeface(typeface)
                } catch (e: Throwable) {
                }
                amountTv.setText(outParams?.get("realAmount") as? String ?: "")
            }

            val crossView =
                    crossViewListener?.getCrossView(context, "p_pay_success", outParams?.filterValues { it != null } as Map<String, Any>?)
            if (crossView != null) {
                val crossViewLayout = view.findViewById<FrameLayout>(R.id.crossView)
                crossViewLayout.addView(crossView)
                // The container is sized to full width and 256dp tall, with 26dp above and below,
                // each converted to pixels using the embedded view's context.
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(crossView.getContext(), 256f))
                layoutParams.topMargin = DensityUtils.dp2px(crossView.getContext(),
                        26f)
                layoutParams.bottomMargin = DensityUtils.dp2px(crossView.getContext(),
                        26f)
                crossViewLayout.setLayoutParams(layoutParams)
            }

            // 确定按钮
            val actionTv = view.findViewById<TextView>(R.id.actionTv)
            // Click tracking, dismissal and then the success callback run in that order.
            actionTv.setOnClickListener(View.OnClickListener { v: View? ->
                trackFinishClick()
                dismissAndCallback(bottomDialog,
                        outParams,
                        callback)
            })
            bottomDialog.show()
            trackPageView(outParams)
        } catch (e: Exception) {
            // Any failure while building or showing the sheet falls back to delivering success
            // directly, so the result is not lost.
            callbackPaySuccess(outParams, callback)
            crossViewListener?.dispatchEvent("p_pay_success")
        }
    }

    private fun dismissAndCallback(
            bottomDialog: BottomDialog?,
            params: Map<String, Any?>?,
            callback: PaymentCallback?,
    ) {
        // Dismiss errors are swallowed so that the success callback below still runs.
        try {
            bottomDialog?.dismiss()
        } catch (e: Exception) {
        }
        Log.i("StandardCashier", "PaySuccessCross dismissDialog called ")
        callbackPaySuccess(params, callback)
    }


    private fun callbackPaySuccess(
            outParams: Map<String, Any?>?,
            callback: PaymentCallback?,
    ) {
        // A missing config, runtime or provider counts as polling disabled, meaning no delay.
        val shouldDecorateTask =
            AllPayConfigManager.config?.runtime?.channelConfigProvider?.isPollingEnabled ?: false

        val callbackSuccessRunnable = Runnable {
            callback?.onSuccess()
            // Only PaymentResultCallback instances also get onResult, with discountAmount included
            // only when it is a non-empty string, e.g. "5.00" gives {discountAmount=5.00} and an
            // absent value gives an empty map.
            if (callback is PaymentResultCallback) {
                val discountAmount = outParams?.get("discountAmount") as? String ?: ""
                val map: MutableMap<String, String> = mutableMapOf()
                if (!TextUtils.isEmpty(discountAmount)) {
                    map["discountAmount"] = discountAmount
                }
                callback.onResult(map)
            }
        }
        if (shouldDecorateTask) {
            // Posted to the main looper 400 ms later; otherwise the callback runs synchronously on
            // the caller's thread.
            Handler(Looper.getMainLooper())
                .postDelayed(Runnable { callbackOnCashierCloseCompletely(callbackSuccessRunnable) },
                        400)
        } else {
            Log.i("StandardCashier", "PaySuccessCross callbackPaySuccess")
            callbackSuccessRunnable.run()
        }
    }

    /**
     * Runs the delayed success callback.
     */
    private fun callbackOnCashierCloseCompletely(callbackSuccessRunnable: Runnable) {
        // Logs only after the callback returns.
        callbackSuccessRunnable.run()
        Log.i("StandardCashier", "PaySuccessCross callbackOnCashierCloseCompletely callbackPaySuccess")
    }

    private fun trackFinishClick() {
        val finish =
                ClickButtonEvent("platform", "platform_payment_success_page", "platform_finish_button")
        // Fires one click event per tap, with no business info attached.
        HiUbtManager.getInstance().trackEvent(finish)
    }

    private fun trackPageView(params: Map<String, Any?>?) {
        val pageViewEvent = PageViewEvent("platform", "platform_payment_success_page")
        pageViewEvent.putBusinessInfo("businessCode", buildBusinessCode(params))
        HiUbtManager.getInstance().trackEvent(pageViewEvent)
    }

    /**
     * Joins the businessType of each PayResultOrderInfo in orders with commas, skipping other
     * items and null types, e.g. A, null, B gives "A,B". The trailing comma is cut only when the
     * string has at least two characters, so a single empty businessType yields ",".
     */
    private fun buildBusinessCode(params: Map<String, Any?>?): String {
        if (params == null || params.isEmpty()) {
            return ""
        }
        val orders = params.get("orders") as? List<*>
        val sb = StringBuilder()
        if (orders != null) {
            for (item in orders) {
                val order = item as? PayResultOrderInfo ?: continue
                val businessType = order.businessType ?: continue
                sb.append(businessType).append(",")
            }
        }
        var bizCode = sb.toString()
        if (bizCode.length >= 2 && bizCode.endsWith(",")) {
            bizCode = bizCode.substring(0, bizCode.length - 1)
        }
        return bizCode
    }

    private fun trackPageViewOut(params: Map<String, Any?>?) {
        val pageViewOutEvent = PageViewOutEvent("platform", "platform_payment_success_page")
        // Uses the same businessCode as the page view, recomputed from the same params.
        pageViewOutEvent.putBusinessInfo("businessCode", buildBusinessCode(params))
        HiUbtManager.getInstance().trackEvent(pageViewOutEvent)
    }
}
