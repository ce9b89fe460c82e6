/*
 * Declares the payment gateway's calls as Retrofit methods. Each one posts a request body to the
 * same relative path "." and returns an RxJava Observable of a wrapped HiResponse. Because the
 * path is shared, calls differ only by the request class they send, so each request type must
 * carry its own ActionValue. Every call is marked MustLogin. No request is sent until the
 * Observable is subscribed, so callers such as PayManager choose the threads.
 */
package com.cytavel.allpay.network

import com.cytavel.allpay.agentpay.payboc.model.api.BOCPayConfigRequest
import com.cytavel.allpay.agentpay.payboc.model.entity.BocPayResultBean
import com.cytavel.allpay.freeze.model.api.FreezeRequest
import com.cytavel.allpay.freeze.model.api.FreezeResponse
import com.cytavel.allpay.hybirdPay.model.api.OYOPaymentInfoRequest
import com.cytavel.allpay.paycomponent.model.api.CCbPayConfigRequest
import com.cytavel.allpay.paycomponent.model.api.GetPayResultSwitchRequest
import com.cytavel.allpay.paycomponent.model.api.NewPayTypeListRequest
import com.cytavel.allpay.paycomponent.model.api.ThirdPaymentInfoRequest
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.PayResultData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.ThirdPaymentInfoResponse
import com.cytavel.allpay.paycomponent.model.entity.BalanceSignResultData
import com.cytavel.allpay.sign.model.api.CheckSignResultRequest
import com.cytavel.allpay.sign.model.api.GetBalanceSignRequest
import com.cytavel.allpay.sign.model.api.GetBalanceSignResultRequest
import com.cytavel.allpay.sign.model.api.GetOrderVoucherResultRequest
import com.cytavel.allpay.sign.model.api.SignContractRequest
import com.cytavel.allpay.sign.model.api.UnSignContractRequest
import com.cytavel.allpay.sign.model.entity.BalanceSignData
import com.cytavel.allpay.sign.model.entity.OrderVoucherResultData
import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/**
 * The payment gateway's calls. Every request goes to the one gateway address of the Retrofit in
 * AllPayConfig; the request's ActionValue names the call.
 */
interface BizApiService {

    /**
     * This and queryPayTypes take the same request type and return PayTypeData, so their
     * signatures alone do not tell them apart.
     */
    @MustLogin
    @POST(".")
    fun queryPayTypeList(@Body request: NewPayTypeListRequest): Observable<HiResponse<PayTypeData>>

    @MustLogin
    @POST(".")
    fun queryPayTypes(@Body request: NewPayTypeListRequest): Observable<HiResponse<PayTypeData>>

    /**
     * Returns ComponentData, the same type the channel handlers read their pay data from.
     */
    @MustLogin
    @POST(".")
    fun getPayConfig(@Body request: CCbPayConfigRequest): Observable<HiResponse<ComponentData>>

    /**
     * The data is typed Any, so its shape is left to whoever reads it.
     */
    @MustLogin
    @POST(".")
    fun getPaymentInfo(@Body request: OYOPaymentInfoRequest): Observable<HiResponse<Any>>

    /**
     * PayManager.requestThirdPayInfo calls this and reads only the url of the response.
     */
    @MustLogin
    @POST(".")
    fun getThirdPaymentInfo(@Body request: ThirdPaymentInfoRequest): Observable<HiResponse<ThirdPaymentInfoResponse>>

    /**
     * The request's action is a single-order query, so one call reads one order's payStatus.
     */
    @MustLogin
    @POST(".")
    fun queryPayStatus(@Body request: BOCPayConfigRequest): Observable<HiResponse<BocPayResultBean>>

    @MustLogin
    @POST(".")
    fun getPayResultSwitch(@Body request: GetPayResultSwitchRequest): Observable<HiResponse<PayResultData>>

    /**
     * Signing and unsigning both answer with a plain string payload.
     */
    @MustLogin
    @POST(".")
    fun signContract(@Body request: SignContractRequest): Observable<HiResponse<String>>

    @MustLogin
    @POST(".")
    fun unSignContract(@Body request: UnSignContractRequest): Observable<HiResponse<String>>

    /**
     * The element type of the result list is left as Any.
     */
    @MustLogin
    @POST(".")
    fun checkSignResult(@Body request: CheckSignResultRequest): Observable<HiResponse<List<Any>>>

    @MustLogin
    @POST(".")
    fun freeze(@Body request: FreezeRequest): Observable<HiResponse<FreezeResponse>>

    @MustLogin
    @POST(".")
    fun getBalanceSign(@Body request: GetBalanceSignRequest): Observable<HiResponse<BalanceSignData>>

    @MustLogin
    @POST(".")
    fun getBalanceSignResult(@Body request: GetBalanceSignResultRequest): Observable<HiResponse<BalanceSignResultData>>

    @MustLogin
    @POST(".")
    fun getOrderVoucherResult(@Body request: GetOrderVoucherResultRequest): Observable<HiResponse<OrderVoucherResultData>>
}
