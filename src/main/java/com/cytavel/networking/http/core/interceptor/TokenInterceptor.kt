/*
 * Adds a token header to every request before passing it down the chain. The value comes from the
 * configured info provider's getChannel(), and null becomes an empty string. Headers.Builder.add
 * appends, so a request that already carries a token header ends up with two.
 */
package com.cytavel.networking.http.core.interceptor

import com.cytavel.networking.http.core.ServiceFactory
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 为每个请求添加token header
 */
class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequestBuidler = request.newBuilder()
        //新的Header
        val newHeader = request.headers().newBuilder()
        //新的Header对应的Map
        val tokenHeaders = buildTokenHeaders()
        // The map always holds exactly one entry, so the headers are always rebuilt.
        if (!tokenHeaders.isEmpty()) {
            for ((key, value) in tokenHeaders) {
                newHeader.add(key, value)
            }
            //重新设置Header
            newRequestBuidler.headers(newHeader.build())
        }
        return chain.proceed(newRequestBuidler.build())
    }

    /**
     * 构造Header
     */
    private fun buildTokenHeaders(): MutableMap<String, String> {
        val headMap = HashMap<String, String>()
        val token = ServiceFactory.config.infoProvider.getChannel()
        headMap["token"] = token ?: ""
        return headMap
    }
}
