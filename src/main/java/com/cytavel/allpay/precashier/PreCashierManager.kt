package com.cytavel.allpay.precashier

import android.app.Activity
import com.cytavel.allpay.network.BizApiService
import com.cytavel.allpay.network.ServiceFactory
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.precashier.channel.PreCashierChannelUtils
import com.cytavel.allpay.precashier.channel.PreCashierPayTypeController
import com.cytavel.allpay.precashier.entity.PreCashierChannelDataResult
import com.cytavel.allpay.precashier.entity.PreCashierDialogRequest
import com.cytavel.allpay.precashier.entity.PreCashierRequest
import com.cytavel.networking.http.core.callback.ApiCallbackSubscriber

/**
 * 前置收款台管理类.（Pre-Cashier Manager）
 *
 * <p>为业务方提供静默拉取收款台数据、前置展示收款方式选择弹窗的能力。
 *
 * <p><strong>主要能力：</strong></p>
 * <ul>
 *     <li>{@link #requestChannelData}：静默获取收款台渠道数据，并自动选中默认支付渠道</li>
 *     <li>{@link #requestDialogChannels}：前置展示收款方式选择弹窗</li>
 * </ul>
 *
 * <p><strong>回调说明：</strong></p>
 * <ul>
 *     <li>{@link #requestChannelData} 的回调为 {@link PreCashierChannelDataResult?}：
 *     返回当前渠道列表及选中渠道；接口失败或未登录时返回默认渠道，无可用渠道或错误码 4005 时为 null</li>
 *     <li>{@link #requestDialogChannels} 的回调为 {@link PayTypeBean?}：返回支付渠道信息</li>
 * </ul>
 *
 * @see PreCashierRequest          静默拉取收款台数据的请求参数
 * @see PreCashierDialogRequest    前置展示收款方式弹窗的请求参数
 * @see PreCashierChannelDataResult 静默拉取结果，含渠道列表和选中渠道
 * @see PayTypeBean               具体的支付渠道实体
 */
object PreCashierManager {

    /**
     * 预收银台渠道数据请求回调.
     */
    class PreCashierDataCallback(
        val callback: (PreCashierChannelDataResult?) -> Unit,
        val request: PreCashierRequest
    ) :
        ApiCallbackSubscriber<PayTypeData>() {

        /**
         * A success without a payload yields null, as an empty channel list does.
         */
        override fun onApiSuccess(o: PayTypeData?) {
            if (o == null) {
                callback.invoke(null)
                return
            }
            handleChannelData(o)
        }
        /**
         * 处理预收银台数据.
         *
         * @param payTypeData 请求返回的渠道数据
         */
        fun handleChannelData(payTypeData: PayTypeData) {
            // The base success handling runs here rather than in onApiSuccess, so a direct call to
            // handleChannelData still goes through it.
            super.onApiSuccess(payTypeData)
            val channelList = payTypeData.channelList
            // A null or empty channel list yields null, not the default channels. The failure and
            // not-logged-in paths fall back to defaults instead.
            if (channelList == null || channelList.isEmpty()) {
                callback.invoke(null)
                return
            }
            val result = PreCashierChannelUtils.selectDefaultChannel(request.amount, payTypeData)
            callback.invoke(result)
        }

        override fun onApiFailed(code: Int, msg: String) {
            super.onApiFailed(code, msg)
            // Every other failure code falls back to the default Alipay/WeChat pair. Only 4005
            // reports null.
            if (4005 == code) {
                //错误码 4005 不回退到默认渠道
                callback.invoke(null)
                return
            }
            callback.invoke(PreCashierChannelUtils.createDefaultChannels())
        }

        /** 需要登录或者token失效  */
        override fun notLoginOrTokenInvalid() {
            super.notLoginOrTokenInvalid()
            // A login problem is handled like a failed request, so the caller still receives the
            // default channels.
            callback.invoke(PreCashierChannelUtils.createDefaultChannels())
        }

    }

    /**
     * 静默拉起收款台数据并自动选中默认支付渠道的方法.
     *
     * 该方法会在不展示UI的情况下，通过接口网络请求获取收款台支持的渠道列表，并自动选择默认的支付渠道。
     * 请求参数封装在 {@link PreCashierRequest} 中。
     *
     * @param context 当前页面的 Activity 上下文
     * @param request 请求参数封装对象
     * @param callback 回调，返回值类型为 PreCashierChannelDataResult（表示选中的渠道数据），可能为空
     */
    fun requestChannelData(context: Activity, request: PreCashierRequest, callback: (PreCashierChannelDataResult?) -> Unit) {
        // PreCashierDataCallback invokes the callback once on success, on failure, or when not
        // logged in.
        ServiceFactory
            .createService(BizApiService::class.java)
            .queryPayTypeList(PreCashierChannelUtils.buildChannelListRequest(context, request))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(PreCashierDataCallback(callback, request))
    }

    /**
     * 前置展示收款方式选择弹窗的方法.
     *
     * @param context 当前页面的 Activity 上下文
     * @param request 请求参数封装对象
     * @param callback 回调，返回值类型为 PayTypeBean（表示支付渠道），可能为空
     */
    fun requestDialogChannels(context: Activity, request: PreCashierDialogRequest, callback: (PayTypeBean?) -> Unit) {
        // A new controller is created per call, so no state is shared between dialogs.
        val controller = PreCashierPayTypeController()
        controller.show(context, request, callback)
    }

}
