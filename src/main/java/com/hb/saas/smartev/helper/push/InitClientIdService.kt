/*
 * Retrofit endpoint that sends an InitClientIdApiRequest as the body.
 */
package com.hb.saas.smartev.helper.push

import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface InitClientIdService {
    /**
     * "." posts straight to the configured base URL.
     */
    @POST(".")
    fun initClientId(@Body request: InitClientIdApiRequest): Observable<HiResponse<String>>
}
