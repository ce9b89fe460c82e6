/*
 * Declares one POST to the base url path "." with the request as body, delivering the HiResponse
 * through an RxJava Observable.
 */
package com.cytavel.livenotice.api

import com.cytavel.livenotice.api.req.ThirdActiveUploadReq
import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The live-notice calls on the app's action gateway: the action name travels in the request body.
 */
interface LiveNoticeApiService {

    @POST(".")
    fun activeUpload(@Body request: ThirdActiveUploadReq): Observable<HiResponse<Any>>
}
