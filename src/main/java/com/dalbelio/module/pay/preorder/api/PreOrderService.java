/*
 * Declares one Retrofit call that POSTs a request string to the base URL itself and emits the
 * wrapped response map as an Observable.
 */
package com.dalbelio.module.pay.preorder.api;

import com.cytavel.networking.http.core.HiResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.support.MustLogin;

public interface PreOrderService {

    @MustLogin
    @POST(".")
    Observable<HiResponse<Map<String, Object>>> preOrder(@Body String request);

}
