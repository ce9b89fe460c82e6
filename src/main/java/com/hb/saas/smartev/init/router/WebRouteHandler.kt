/*
 * Sends http and https route requests to the realm web page. shouldHandle accepts only those two
 * schemes. handleInternal merges the request's intent extras into the URL as query parameters,
 * then starts the ":///saas/smartev/realm" route with the result as its "url" extra.
 * parseQueryParams supplies the keys already in the URL, so an extra never overrides a URL
 * parameter.
 */
package com.hb.saas.smartev.init.router

import android.net.Uri
import android.os.Bundle

import com.cytavel.router.Router
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest

import java.net.URLDecoder

/**
 * 拦截包含http, https的路由请求。
 * 路由URL：
 * /saas/smartev/realm
 */
class WebRouteHandler : UriHandler() {

    companion object {
        /**
         * http 请求协议
         */
        const  val httpScheme = "http"
        /**
         * https 请求协议
         */
        const val httpsScheme = "https"
    }

    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        val uri = request.uri
        var url = uri.toString()
        val queryParams = parseQueryParams(uri)

        // 将 intent extra 中尚未出现在 url 里的参数拼接到 url 上
        val extras = request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra")

        if (extras != null) {
            for (key in extras.keySet()) {
                if (key == "params") {
                    continue
                }

                if (queryParams.containsKey(key)) {
                    continue
                }

                if (url.contains("?")) {
                    url = "$url&$key=${extras[key]}"
                } else {
                    url = "$url?$key=${extras[key]}"
                }
            }
        }

        Router.uriRequest(request.context, ":///saas/smartev/realm")
            .putExtra("url", url)
            .start()
        // 回调
        callback.onComplete(200)
    }

    /**
     * 解析 uri 中的参数
     */
    fun parseQueryParams(uri: Uri) : LinkedHashMap<String, String> {
        val mapVal = LinkedHashMap<String, String>()
        val url = uri.toString()
        var params = ""
        if (url.contains("?")) {
            params = url.substring(url.indexOf("?") + 1)
            if (params.isNotEmpty()) {
                // The whole query is decoded before it is split, so an encoded & or = inside a
                // value also splits it. Pairs without exactly one = ("flag", "a=b=c") are dropped,
                // and a repeated key keeps its last value.
                params = URLDecoder.decode(params, "utf-8")
                val allReqParams = params.split("&")
                for (i in allReqParams.indices) {
                    val p = allReqParams[i].split("=")
                    if (p.size == 2) {
                        mapVal[p[0]] = p[1]
                    }
                }
            }
        }

        return mapVal
    }

    override fun shouldHandle(request: UriRequest): Boolean {
        // 拦截http， https请求
        return request.uri.scheme == httpsScheme
                || request.uri.scheme == httpScheme
    }

}
