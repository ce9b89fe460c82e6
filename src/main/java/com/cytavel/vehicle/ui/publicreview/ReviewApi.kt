/*
 * Retrofit interface with four POST calls, each annotated MustLogin. There is a fetch and a submit
 * for review info, each in a general and an eco form with its own request body type. The fetch
 * calls decode to HiResponse<ReviewInfoEntity> and the submit calls to HiResponse<Any?>.
 */
package com.cytavel.vehicle.ui.publicreview

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.vehicle.ui.publicreview.model.api.EcoGetReviewInfoRequest
import com.cytavel.vehicle.ui.publicreview.model.api.EcoOptReviewInfoRequest
import com.cytavel.vehicle.ui.publicreview.model.api.GetReviewInfoRequest
import com.cytavel.vehicle.ui.publicreview.model.api.OptReviewInfoRequest
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/**
 *  相关业务API
 *  Each call posts to the gateway address of its business type ("."); the action travels in the body.
 */
interface ReviewApi {
    @POST(".")
    @MustLogin
    fun fetchReviewInfo(@Body getReviewInfoRequest: GetReviewInfoRequest): Call<HiResponse<ReviewInfoEntity>>
    @POST(".")
    @MustLogin
    fun submitOptReviewInfo(@Body optReviewInfoRequest: OptReviewInfoRequest): Call<HiResponse<Any?>>
    @POST(".")
    @MustLogin
    fun fetchEcoReviewInfo(@Body getReviewInfoRequest: EcoGetReviewInfoRequest): Call<HiResponse<ReviewInfoEntity>>
    @POST(".")
    @MustLogin
    fun submitEcoOptReviewInfo(@Body optReviewInfoRequest: EcoOptReviewInfoRequest): Call<HiResponse<Any?>>
}
