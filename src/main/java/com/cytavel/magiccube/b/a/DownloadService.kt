/*
 * Retrofit GET to a full URL passed per call, with the response body streamed rather than buffered
 * whole.
 */
package com.cytavel.magiccube.b.a

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Description :其他通过network下载的接口
 */
internal interface DownloadService {
    @GET
    @Streaming
    fun fetchStream(@Url url: String?): Call<ResponseBody>
}
