/*
 * Runs one signing or authorization flow for a channel and reports its outcome to a caller's
 * SignResultCallback. start stores the callback in a static field and launches the activity with
 * channel, charge info, scene and extra, and onCreate then builds a module from SignModuleFactory
 * and starts it. When the user comes back after leaving the screen once, onResume shows a loading
 * dialog that cannot be cancelled and confirms the result, either by polling order vouchers or by
 * querying the server. Results from the module, the poller and the server query all end in
 * finishSuccess or finishWithError, which dismiss the dialog, call and clear the static callback,
 * then finish.
 */
package com.cytavel.allpay.sign.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.cytavel.allpay.R
import com.cytavel.allpay.base.AllPayBaseActivity
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.sign.SignCallback
import com.cytavel.allpay.sign.balance.OrderVoucherPoller
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.api.CheckSignResultRequest
import com.cytavel.allpay.sign.module.BaseSignModule
import com.cytavel.allpay.sign.module.SignModuleFactory
import com.cytavel.allpay.utils.ChannelConfigLookup
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber
import com.cytavel.ui.app.dialog.HorizontalLoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference

class SignHelperActivity : AllPayBaseActivity() {

    /**
     * Counts pauses, and onResume acts only when it equals 1, meaning the first resume after the
     * screen was left once; the resume right after onCreate sees 0 and does nothing.
     */
    private var stopCount: Int = 0

    var channel: String = ""
    var scene: String = ""
    var extra: String = ""

    /**
     * Set by showLoading, and each call replaces the previous dialog reference.
     */
    private var progressDialog: HorizontalLoadingDialog? = null


    /**
     * Set by initSignModule or setLifecycleListener; its onDestroy is called when this activity is
     * destroyed.
     */
    private var signModule: BaseSignModule? = null

    /**
     * Copy of the static callback taken in onCreate, which onDestroy uses to tell whether the
     * static one still belongs to this flow.
     */
    private var ownCallback: SignResultCallback? = null


    interface SignResultCallback {
        fun onSuccess()
        fun onFailure(code: Int, msg: String)
    }

    companion object {

        const val KEY_CHANNEL = "channel"
        const val KEY_CHARGE_INFO = "chargeInfo"
        const val KEY_SCENE = "key_scene"
        const val KEY_EXTRA = "key_extra"
        /**
         * Static so the caller's callback survives the intent hop into this activity; it is
         * cleared after one result and on destroy of the page that it was set for.
         */
        private var callback: SignResultCallback? = null

        fun setCallback(newCallback: SignResultCallback?) {
            callback = newCallback
        }

        fun getCallback(): SignResultCallback? {
            return callback
        }

        /**
         * The callback goes into the static field before launch, so a second start before the
         * first activity is created overwrites it. scene and extra are only put when non-null, and
         * onCreate reads missing values as empty strings.
         */
        fun start(
            context: Context,
            channel: String,
            scene: String?,
            chargeInfo: String,
            extra: String?,
            callback: SignResultCallback
        ) {
            setCallback(callback)
            val intent = Intent(context, SignHelperActivity::class.java)
            intent.putExtra(KEY_CHANNEL, channel)
            intent.putExtra(KEY_CHARGE_INFO, chargeInfo)
            scene?.let {
                intent.putExtra(KEY_SCENE, it)
            }
            extra?.let {
                intent.putExtra(KEY_EXTRA, it)
            }
            context.startActivity(intent)
        }

    }

    /**
     * Replaces the module that onDestroy will notify; passing null means no module is notified.
     */
    fun setLifecycleListener(module: BaseSignModule?) {
        this.signModule = module
    }

    fun getSignModule() = signModule

    override fun getLayoutId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured first, because initSignModule can already clear the static field through an
        // immediate NOT_SUPPORT failure.
        ownCallback = callback

        channel = intent.getStringExtra(KEY_CHANNEL) ?: ""
        scene = intent.getStringExtra(KEY_SCENE) ?: ""
        extra = intent.getStringExtra(KEY_EXTRA) ?: ""
        val chargeInfo = intent.getStringExtra(KEY_CHARGE_INFO) ?: ""
        initSignModule(channel, chargeInfo)
    }

    override fun onResume() {
        super.onResume()
        Log.i("SignProxy", "onResume stopCount=$stopCount")
        if (stopCount == 1) {
            // A channel not listed here shows nothing and waits for the module's own listener.
            when (channel) {
                HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type -> {
                    showLoading(getString(R.string.sign_zhima_pay_after_use_order_querying))
                    // Falls back to 5 attempts when any link in the config chain is null; polling
                    // starts with no delay at 1500 ms intervals.
                    val retryLimit =
                        AllPayConfigManager.config?.runtime?.channelConfigProvider?.retryLimit ?: 5
                    startPolling(0, retryLimit, 1500)
                }
                HBSignType.PRE_AUTH_FREEZE.type -> {
                    showLoading(getString(R.string.sign_pre_auth_freeze_querying))
                    // With no config found for entry "106", the defaults give a 2000 ms first
                    // delay, 3 attempts and 3000 ms between them.
                    val channelConfig = ChannelConfigLookup.findChannelConfig("106")
                    val count = channelConfig?.preAuthFreeze?.retryCount ?: 3
                    val delay = channelConfig?.preAuthFreeze?.firstQueryDelayMillisecond ?: 2000
                    val timeInterval = channelConfig?.preAuthFreeze?.intervalMillisecond ?: 3000
                    startPolling(delay, count, timeInterval.toLong())
                }
                HBSignType.SIGN_CHANNEL_ALI.type, HBSignType.SIGN_CHANNEL_WECHAT_SCORE.type -> {
                    showLoading(getString(R.string.sign_ali_wx_querying))
                    // The check skips the query if the screen started closing during the 3000 ms
                    // wait.
                    Handler().postDelayed({
                        if (!isFinishing && !isDestroyed) {
                            querySignResult()
                        }
                    }, 3000)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including the one that follows finish().
        stopCount++
        Log.i("SignProxy", "onPause ")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the static reference so a destroyed flow cannot report a result or keep its caller
        // alive; a callback that a newer flow has set since is left in place.
        if (callback === ownCallback) {
            callback = null
        }
        ownCallback = null
        signModule?.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }


    private fun initSignModule(channel: String, chargeInfo: String) {
        signModule = SignModuleFactory.create(this, channel)
        // An unsupported channel ends the flow with NOT_SUPPORT before any loading is shown.
        if (signModule == null) {
            finishWithError(HBSignErrorType.NOT_SUPPORT.errorCode, HBSignErrorType.NOT_SUPPORT.errorMsg)
            return
        }
        // Params, channel and listener are assigned before start() so the module has them when it
        // runs.
        signModule?.signParams = chargeInfo
        signModule?.channel = channel
        signModule?.listener = object : SignCallback {
            override fun onSuccess() {
                // Results that arrive after the activity began finishing are dropped, so a late
                // module callback cannot finish it twice.
                if (!isFinishing && !isDestroyed) {
                    finishSuccess()
                }
            }

            override fun onFailure(code: Int, msg: String) {
                if (!isFinishing && !isDestroyed) {
                    finishWithError(code, msg)
                }
            }
        }
        signModule?.start()
    }

    private fun querySignResult() {
        val service = ServiceFactory.createService(BizApiService::class.java)
        val request = CheckSignResultRequest()
        // Queries only this flow's scene; without a scene extra this is a list holding one empty
        // string.
        request.sceneList = listOf(scene)
        // Results are observed on the main thread, where the finish methods touch the dialog and
        // the activity.
        service.checkSignResult(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallbackSubscriber<List<Any>>() {
                override fun onApiSuccess(data: List<Any>) {
                    handleResult(data)
                }

                fun handleResult(data: List<Any>?) {
                    if (!isFinishing && !isDestroyed) {
                        // Any non-empty list counts as success and its contents are not inspected,
                        // while null or empty gives RES_DATA_EMPTY.
                        if (data.isNullOrEmpty()) {
                            finishWithError(
                                HBSignErrorType.RES_DATA_EMPTY.errorCode,
                                HBSignErrorType.RES_DATA_EMPTY.errorMsg
                            )
                        } else {
                            finishSuccess()
                        }
                    }
                }

                override fun onApiFailed(code: Int, msg: String) {
                    if (!isFinishing && !isDestroyed) {
                        finishWithError(code, msg)
                    }
                }

                // A missing login or an invalid token is reported as NOT_LOGIN.
                override fun notLoginOrTokenInvalid() {
                    if (!isFinishing && !isDestroyed) {
                        finishWithError(
                            HBSignErrorType.NOT_LOGIN.errorCode,
                            HBSignErrorType.NOT_LOGIN.errorMsg
                        )
                    }
                }
            })
    }

    override fun onBackPressed() {
        //sdk内disable返回键
    }

    private fun startPolling(firstQueryDelay: Long, retryCount: Int, intervalMillisecond: Long) {
        // The weak reference keeps the poller from holding a finished activity in memory.
        val activityRef = WeakReference<android.app.Activity>(this)
        // The constructor takes the interval before the retry count, the reverse of startPolling's
        // parameter order; extra is handed to the voucher query.
        OrderVoucherPoller(activityRef, firstQueryDelay, intervalMillisecond, retryCount, channel).queryOrderVoucher(
            extra,
            {
                finishSuccess()
            },
            { code, msg ->
                finishWithError(code, msg)
            }
        )
    }

    private fun finishWithError(code: Int, msg: String?) {
        // Lowers the pause count before finishing, and the pause that follows finish() raises it
        // again.
        stopCount--
        dismissLoading()
        // A null msg is passed on as an empty string.
        callback?.onFailure(code, msg ?: "")
        //只能回调一次
        callback = null
        finish()
    }

    private fun finishSuccess() {
        stopCount--
        dismissLoading()
        // Later calls find callback null, so they only dismiss the dialog and finish again.
        callback?.onSuccess()
        //只能回调一次
        callback = null
        finish()
    }

    private fun showLoading(tipWord: String) {
        progressDialog = HorizontalLoadingDialog.HorizontalLoadingDialogBuilder(this)
            .withTipWord(tipWord)
            .build()
        // Neither a tap outside nor the back key closes the dialog; it stays until dismissLoading
        // runs or the activity goes away.
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    private fun dismissLoading() {
        // dismiss can throw when the dialog's window is no longer attached, so the exception is
        // printed and swallowed and the finish methods still reach finish().
        try {
            progressDialog?.dismiss()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
