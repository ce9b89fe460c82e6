/*
 * Assembles NewPayTypeListRequest objects for the standard cashier and for two defaulter flows,
 * and runs the standard cashier's pay-type query. The three builders share one pattern: copy
 * caller fields, tag the request with an action origin, route a single order to waitPayGuid and
 * any other count to voucherNos, and report whether Alipay is installed. startStandardCashier
 * feeds its StandardCashierRequest through buildRequest, so it also takes on that builder's side
 * effect of marking PayStateManager as paying before the network call starts.
 */
package com.cytavel.allpay.paycomponent.cashier

import android.app.Activity
import android.content.Context
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.PayStateManager
import com.cytavel.allpay.paycomponent.PayTypeUtils
import com.cytavel.allpay.paycomponent.model.api.NewPayTypeListRequest
import com.cytavel.allpay.paycomponent.model.api.StandardCashierRequest
import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.utils.AlipayInstallChecker
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

/**
 * 收银台辅助类
 *
 */
object CashierHelper {

    /**
     * 初始化收银台接口请求传参
     */
    @JvmStatic
    fun buildRequest(
        context: Activity,
        businessType: String? = "",
        adCode: String? = "",
        cityCode: String? = "",
        businessScene: String? = "",
        payList: List<OrderInfoBean>,
        defaultChannelSetting: String? = "",
        displayMode: DisplayModeEnum? = null
    ): NewPayTypeListRequest {

        // Blank or null adCode and cityCode fall back to the configured location provider, and to
        // an empty string when there is no config or provider, so these two fields are never null
        // here.
        return NewPayTypeListRequest().apply {
            this.businessType = businessType
            this.adCode = if (adCode.isNullOrBlank()) AllPayConfigManager.config?.locationProvider?.getAdName()
                ?: "" else adCode
            this.cityCode = if (cityCode.isNullOrBlank()) AllPayConfigManager.config?.locationProvider?.getCity()
                ?: "" else cityCode
            this.scene = businessScene
            this.currentSdkVersion = "1.18.0"
            this.actionOrigin = "StandardCashier"

            // Exactly one order sends its guid and orderId as single-order fields; zero or several
            // orders go only as guids in voucherNos, so an empty payList yields an empty
            // voucherNos and no waitPayGuid.
            if (payList.size == 1) {
                this.waitPayGuid = payList[0].guid
                this.orderId = payList[0].orderId
            } else {
                this.voucherNos = payList.map { it.guid }.toMutableList()
            }

            if (!defaultChannelSetting.isNullOrBlank())
                this.extraInfos = PayTypeUtils.buildDefaultChannelSetting(defaultChannelSetting)

            displayMode?.let {
                this.displayMode = it.model
            }

            // Building this request flags a payment as in progress in the shared PayStateManager,
            // even if the request is never sent.
            PayStateManager.getInstance().paying = true
            // The install check is sent as the string "1" when installed and "0" otherwise.
            alipayInstallFlag = AlipayInstallChecker.isAlipayInstalled(context).run {
                if (this) "1" else "0"
            }
        }

    }

    /**
     * 验证挽留请求传参
     */
    @JvmStatic
    fun buildDefaulterRequest(
        context: Context?,
        businessType: String? = "",
        adCode: String? = "",
        cityCode: String? = "",
        businessScene: String? = "",
        payList: List<OrderInfoBean>,
        waitPayGuid: String = "",
        orderId: String = "",
        alipayInstall: Boolean = false
    ): NewPayTypeListRequest {

        // Unlike buildRequest, location codes are copied as given with no provider fallback, so
        // nulls pass through, and PayStateManager is not touched.
        return NewPayTypeListRequest().apply {
            this.adCode = adCode
            this.cityCode = cityCode
            this.businessType = businessType
            this.scene = businessScene
            this.currentSdkVersion = "1.18.0"
            this.actionOrigin = "DefaulterCashier"

            // Explicit waitPayGuid and orderId apply first; a single-entry payList then overwrites
            // waitPayGuid with its guid but leaves orderId as passed.
            if (waitPayGuid.isNotEmpty()) this.waitPayGuid = waitPayGuid

            if (orderId.isNotEmpty()) this.orderId = orderId

            if (payList.size == 1) {
                this.waitPayGuid = payList[0].guid
            } else {
                this.voucherNos = payList.map { it.guid }.toMutableList()
            }

            // The Alipay flag is filled only when alipayInstall is true; otherwise it is not set
            // here.
            if (alipayInstall) alipayInstallFlag = AlipayInstallChecker.isAlipayInstalled(context).run {
                if (this) "1" else "0"
            }

        }
    }

    /**
     * 获取验证挽留请求传参（包含套餐优惠信息）
     */
    @JvmStatic
    fun buildDefaulterRequestWithBundle(
        context: Context,
        amount: String? = "",
        businessType: String? = "",
        businessScene: String? = "",
        orderList: List<OrderInfoBean>,
        defaultChannelSetting: String? = "",
        useClientBizType: String? = "",
        displayMode: DisplayModeEnum? = DisplayModeEnum.NORMAL,
        hasBundleSaleInfo: String?,
        selectBundleSale: String?
    ): NewPayTypeListRequest {

        // Location always comes from the configured provider and is null when none is configured;
        // amount and bundle-sale fields are copied straight through.
        return NewPayTypeListRequest().apply {
            this.useClientBizType = useClientBizType
            this.businessType = businessType
            this.adCode = AllPayConfigManager.config?.locationProvider?.getAdName()
            this.cityCode = AllPayConfigManager.config?.locationProvider?.getCity()
            this.scene = businessScene
            this.currentSdkVersion = "1.18.0"
            this.hasBundleSaleInfo = hasBundleSaleInfo
            this.actionOrigin = "DefaulterCashier"
            this.amount = amount
            this.selectBundleSale = selectBundleSale

            if (orderList.size == 1) {
                this.waitPayGuid = orderList[0].guid
                this.orderId = orderList[0].orderId
            } else {
                this.voucherNos = orderList.map { it.guid }.toMutableList()
            }

            if (!defaultChannelSetting.isNullOrBlank()) this.extraInfos = PayTypeUtils
                .buildDefaultChannelSetting(defaultChannelSetting)

            // displayMode defaults to NORMAL in this builder, so a mode is sent unless a caller
            // passes null explicitly.
            displayMode?.let { this.displayMode = it.model }

            alipayInstallFlag = AlipayInstallChecker.isAlipayInstalled(context).run {
                if (this) "1" else "0"
            }
        }

    }


    /**
     *  启动标准收银台
     */
    @JvmStatic
    fun startStandardCashier(context: Activity, request: StandardCashierRequest,
                             onSuccess: (PayTypeData) -> Unit, onFailed: (Int, String?) -> Unit,
                             notLoginOrTokenInvalid: () -> Unit) {
        val apiService = ServiceFactory.createService(BizApiService::class.java)
        // A null payList throws NullPointerException at the !! before buildRequest runs, so the
        // paying flag is not set and nothing is sent.
        val payTypeRequest = buildRequest(
            context,
            request.businessType,
            request.adCode,
            request.cityCode,
            request.businessScene,
            request.payList!!,
            request.defaultChannelSetting,
            request.displayMode
        )
        // The query runs on the io scheduler and results arrive on the main thread; each override
        // calls super first, then forwards to the matching lambda.
        apiService.queryPayTypeList(payTypeRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallbackSubscriber<PayTypeData>() {
                override fun onApiSuccess(data: PayTypeData) {
                    super.onApiSuccess(data)
                    onSuccess(data)
                }

                override fun onApiFailed(code: Int, msg: String) {
                    super.onApiFailed(code, msg)
                    onFailed(code, msg)
                }

                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    notLoginOrTokenInvalid.invoke()
                }
            })
    }
}
