/*
 * Intercepts route requests whose path starts with "/ohoWeb" and opens their webUrl query value in
 * the realm web page. intercept checks the request with matchesRequest, then routeWithCallback
 * opens the page and reports 200 or 500 to the router. A request that does not match is passed on
 * with onNext.
 */
package com.hb.saas.smartev.init.router

import android.content.Context

import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest

class WebUrlInterceptor: UriInterceptor {

    /**
     * With an empty expected scheme and host, startsWith is true for any value, so only the path
     * decides a match.
     */
    private val expectedScheme = ""
    private val expectedHost = ""
    private val expectedPath = "/ohoWeb"
    private val webUrlParam = "webUrl"

    /**
     * 根据条件检查是否拦截路由
     *
     * 这个方法用于验证传入的路由请求是否符合拦截条件。它检查请求的 URI 的协议、主机和路径是否以预设的值开头。
     */
    private fun matchesRequest(request: UriRequest): Boolean {
        val uri = request.uri
        // A null scheme, host or path counts as empty, as in the router's scheme and host defaults.
        return (uri.scheme ?: "").startsWith(expectedScheme) &&
                (uri.host ?: "").startsWith(expectedHost) &&
                (uri.path ?: "").startsWith(expectedPath)
    }

    /**
     * 带回调的拦截处理
     *
     * 它读取路由请求 URI 中的 webUrl 参数并打开 WebActivity，然后通过回调函数报告拦截是否成功。
     */
    fun routeWithCallback(request: UriRequest,  callback: (Boolean) -> Unit) {
        try {
            val uri = request.uri
            if ((uri.scheme ?: "").startsWith(expectedScheme)) {
                // A missing webUrl gives null, which openRealmWeb skips, yet the callback below
                // still reports true.
                val url = uri.getQueryParameter(webUrlParam)

                val context = request.context
                openRealmWeb(context, url)

                callback(true)
            } else {

                callback(false)
            }
        } catch (e : Exception) {
            // Any exception while reading the URI or launching the page is printed and reported as
            // false, which intercept turns into 500.
            e.printStackTrace()
            callback(false)
        }

    }

    /**
     * isHippy is passed through to launch; routeWithCallback never sets it, so on that path it
     * stays false.
     */
    fun openRealmWeb(context: Context, url: String?, isHippy: Boolean = false){
        if (url != null) {
            SaaSEVRealmWebActivity.launch(context, url, 0, isHippy)
        }
    }

    override fun intercept(request: UriRequest, callback: UriCallback) {
        // 对拦截的路由进行处理
        if (matchesRequest(request)) {
            routeWithCallback(request) { success ->
                // 通过回调码回调框架
                if (success) {
                    // 成功回调 code 200
                    callback.onComplete(200)
                } else {
                    // 失败回调 code 500
                    callback.onComplete(500)
                }
            }
        } else {
            // 最终没拦截就需要继续执行原路由，无需关心内部
            callback.onNext()
        }
    }

    fun getInterceptor(): WebUrlInterceptor {
        return this
    }

}
