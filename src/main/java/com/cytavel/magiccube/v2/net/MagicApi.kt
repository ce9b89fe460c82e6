/*
 * Retrofit endpoints that POST a map as the request body to the path "." relative to the base URL,
 * differing only in how the HiResponse data is typed.
 */
package com.cytavel.magiccube.v2.net

import com.cytavel.networking.http.core.HiResponse
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MagicApi {

    @POST(".")
    fun postForMap(@Body map: HashMap<String, Any>): Call<HiResponse<HashMap<String, Any>>>

    @POST(".")
    fun postForObject(@Body map: HashMap<String, Any>): Call<HiResponse<Any>>
}
