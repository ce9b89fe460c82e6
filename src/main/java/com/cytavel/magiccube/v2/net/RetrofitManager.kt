/*
 * Supplies Retrofit instances from GatewayRouter and sends action-style POST requests through
 * MagicApi. createService uses one lazily built marketing Retrofit, while getRetrofit keeps one
 * Retrofit per module name. postMap and postObject stamp shared request fields onto the caller's
 * map, then post it on that module's Retrofit and suspend until the response arrives.
 */
package com.cytavel.magiccube.v2.net

import com.cytavel.gateway.GatewayRouter
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.magiccube.v2.net.request.MagicRequest
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.HttpClientManager
import com.cytavel.networking.http.core.awaitResponse
import java.util.HashMap
import retrofit2.Retrofit

object RetrofitManager {


    private val marketingRetrofit by lazy {
        GatewayRouter.getInstance().createRetrofit(BizTypeEnum.MARKETING.name)
    }

    fun <T> createService(serviceClass: Class<T>): T {
        return marketingRetrofit.create(serviceClass)
    }

    private val retrofitCache by lazy {
        HashMap<String, Retrofit>()
    }

    /**
     * The first call for a module name creates its Retrofit and stores it; later calls reuse the
     * cached instance.
     */
    fun getRetrofit(moduleName: String): Retrofit {
        return retrofitCache[moduleName] ?: GatewayRouter.getInstance().createRetrofit(moduleName).also {
            retrofitCache[moduleName] = it
        }
    }

    suspend fun postMap(
        moduleName: String,
        action: String,
        map: HashMap<String, Any>
    ): HiResponse<HashMap<String, Any>> {
        val magicRequest = MagicRequest()
        // These writes change the caller's map in place and overwrite any existing keys with these
        // names; the values come from a fresh MagicRequest and the client info provider.
        map["action"] = action
        map["__sysTag"] = magicRequest.__sysTag
        map["clientId"] = HttpClientManager.config.infoProvider.getName()
        map["systemCode"] = magicRequest.systemCode
        map["version"] = magicRequest.version
        map["ticket"] = magicRequest.ticket
        return getRetrofit(moduleName).create(MagicApi::class.java).postForMap(map).awaitResponse()
    }

    suspend fun postObject(
        moduleName: String,
        action: String,
        map: HashMap<String, Any>
    ): HiResponse<Any> {
        val magicRequest = MagicRequest()
        map["action"] = action
        map["__sysTag"] = magicRequest.__sysTag
        map["clientId"] = HttpClientManager.config.infoProvider.getName()
        map["systemCode"] = magicRequest.systemCode
        map["version"] = magicRequest.version
        map["ticket"] = magicRequest.ticket
        return getRetrofit(moduleName).create(MagicApi::class.java).postForObject(map)
            .awaitResponse()
    }
}
