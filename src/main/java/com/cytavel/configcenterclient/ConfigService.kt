/*
 * Retrofit interface that POSTs a ConfigUpdater.RequestModel to a caller-supplied URL, returning a
 * Call for a HiResponse of string-keyed ModuleItem entries.
 */
package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.core.ModuleItem
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

internal interface ConfigService {

    @POST
    fun fetchModules(
            @Url url: String,
            @Body requestModel: ConfigUpdater.RequestModel
    ): Call<HiResponse<Map<String, ModuleItem>>>
}
