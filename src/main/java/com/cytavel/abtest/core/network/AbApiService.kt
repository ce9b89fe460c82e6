/*
 * Declares the A/B server's Retrofit calls. Each call posts its body to the base URL itself, so
 * the body decides what the server does, not the path. Each call returns an unstarted Call that
 * the caller has to execute.
 */
package com.cytavel.abtest.core.network

import com.cytavel.abtest.core.bean.AbFeedbackRequest
import com.cytavel.abtest.core.bean.AbRequest
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The A/B server's actions (the action is in each request body).
 */
interface AbApiService {

    @POST(".")
    fun fetchExperiments(@Body request: AbRequest): Call<HiResponse<List<Experiment>>>

    @POST(".")
    fun fetchExperimentInfo(@Body request: AbRequest): Call<HiResponse<Experiment>>

    @POST(".")
    fun sendFeedback(@Body request: AbFeedbackRequest): Call<HiResponse<String>>
}
