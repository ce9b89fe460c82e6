/*
 * Retrofit declaration of the certificate query: posts a NetOAIDInfoReq body to the base URL
 * itself and returns a call wrapping TransferOAIDModel.
 */
package com.cytavel.deviceinfo.api

import com.cytavel.deviceinfo.api.request.NetOAIDInfoReq
import com.cytavel.deviceinfo.model.TransferOAIDModel
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

public interface DeviceInfoApi {
  @POST(".")
  public fun queryOaidInfo(@Body mRequest: NetOAIDInfoReq): Call<HiResponse<TransferOAIDModel>>
}
