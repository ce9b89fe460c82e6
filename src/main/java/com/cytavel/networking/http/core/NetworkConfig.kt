/*
 * A mutable settings holder that NetworkingFacade and ServiceFactory hand to the client managers
 * at init. Every field has a default, so a bare instance can be used; the default providers return
 * empty strings and a null JSON body. sharedFlag sits in the companion object, so it is one value
 * for the whole process, not one per config.
 */
package com.cytavel.networking.http.core

import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class NetworkConfig {
    // 默认的域名
    var baseUrl: String = ""
    // 标识来自哪个业务方
    var platformId: String = "62"
    // 标识该业务方是否需要接口加密
    var signEnabled: Boolean = true
    // 标识该业务方是否需要支持GET请求的缓存
    var cacheEnabled: Boolean = true
    // 是否需要打印debug日志
    var debug: Boolean = false
    // 标识UA
    var userAgent: String = ""
    /**
     * Returns empty strings for all three values until the app assigns its own provider.
     */
    var infoProvider: CommonInfoProvider = EmptyInfoProvider()
    // 语义化名称
    var serviceName: String? = null
    // 公参上传
    var callListener: NetworkCallback? = null
    // 环境使用日志上报
    var envConfig: IllegalUrlReporter? = null
    // HTTP客户端，可设置对应的参数
    var httpClient: OkHttpClient? = null
    // 拦截器
    var interceptors: MutableList<Interceptor> = arrayListOf()
    var networkInterceptors: MutableList<Interceptor> = arrayListOf()
    var extraInterceptors: MutableList<Interceptor> = arrayListOf()
    var debugInterceptors: MutableList<Interceptor> = arrayListOf()
    var followRedirects: Boolean = true
    // 是否自动重连
    var retryOnConnectionFailure: Boolean = false
    // 指定对应的Dns
    var dns: Dns? = null
    var executor: ExecutorService? = null
    // 兼容RxJava及Call两种类型
    var callAdapter: retrofit2.CallAdapter.Factory? = null
    // 是否有效的标识
    var enabledFlag: Boolean = true
    // 是否添加加解密拦截器（静态密钥签名加密；debug 时为动态密钥方案，需要 secretUrl）
    var isAddCryptoInterceptor: Boolean = true
    // 动态密钥的获取地址
    var secretUrl: String = ""

    /**
     * Defaults to a provider whose getJsonBody returns null.
     */
    var eventListenerFactory: JsonProvider = EmptyJsonProvider()

    companion object {
        // Has three states: it is null until it is assigned, and every NetworkConfig instance
        // shares the same value.
        var sharedFlag: Boolean? = null
    }

    class EmptyInfoProvider : CommonInfoProvider {
        override fun getVersion(): String {
            return ""
        }

        override fun getName(): String {
            return ""
        }

        override fun getChannel(): String {
            return ""
        }
    }

    class EmptyJsonProvider : JsonProvider {
        override fun getJsonBody(): JSONObject? {
            return null
        }
    }

}
