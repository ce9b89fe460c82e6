/*
 * Retrofit contract: one call fetches LogOssInfo for an OssConfigRequest, the other reports an
 * OssSyncRequest and gets a Boolean back, both wrapped in HiResponse.
 */
package com.app.logger.upload.data.remote.api

import com.cytavel.logger.upload.model.entity.LogOssInfo
import com.cytavel.logger.upload.model.request.OssConfigRequest
import com.cytavel.logger.upload.model.request.OssSyncRequest
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LogUploadService {

    /**
     * The "." path makes both calls post to the client's base URL itself.
     */
    @POST(".")
    fun fetchOssInfo(@Body request: OssConfigRequest): Call<HiResponse<LogOssInfo>>

    @POST(".")
    fun reportUploadResult(@Body request: OssSyncRequest): Call<HiResponse<Boolean>>
}
