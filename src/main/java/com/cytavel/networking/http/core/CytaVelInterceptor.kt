/*
 * Rewrites outgoing requests whose body is an EncryptableRequestBody and passes every other
 * request through untouched. A rewritten request gets tracking headers, an optional User-Agent and
 * device token, a provider URL when its own URL is a placeholder, and is sent as a POST. An
 * encrypted request with no token never reaches the network and gets a locally built error
 * response instead. A response from the network is read into memory for logging and rebuilt, and
 * that response, or the local one, is stored in RawResponseHolder. The user agent lives in the
 * companion object and is loaded in the background, but only after the privacy flag in shared
 * preferences is true.
 */
package com.cytavel.networking.http.core

import android.content.Context
import android.text.TextUtils
import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.devicefingerprint.DeviceFingerprint
import com.cytavel.networking.util.JsonConverter
import com.cytavel.networking.util.UserAgentReader
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class CytaVelInterceptor(private val debug: Boolean) : Interceptor {
    companion object {
        /**
         * This starts out null and stays null until it is set or a background load succeeds; until
         * then no User-Agent header is added.
         */
        private var userAgent: String? = null

        /**
         * Runs when the class is first initialized, so HttpClientManager.context must already be
         * usable at that point.
         */
        init {
            if (TextUtils.isEmpty(userAgent) && hasPrivacyAgreed()) {
                launchUserAgentLoad()
            }
        }

        /**
         * 设置 user agent
         */
        @JvmStatic
        fun setUserAgent(userAgent: String?) {
            CytaVelInterceptor.userAgent = userAgent
        }

        /**
         * 是否同意了用户协议
         */
        @JvmStatic
        private fun hasPrivacyAgreed(): Boolean {
            // A missing preference counts as not agreed.
            return HttpClientManager.context
                .getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE)
                .getBoolean("sp_is_user_agree_privacy", false)
        }

        @JvmStatic
        private fun launchUserAgentLoad() {
            // Fire-and-forget: several requests that arrive before a load finishes can each start
            // another load, and each successful one overwrites the same value. Empty results are
            // ignored and failures are only printed.
            GlobalScope.launch {
                try {
                    val ua: String? = UserAgentReader.getUserAgent(HttpClientManager.context)
                    if (!ua.isNullOrEmpty()) {
                        setUserAgent(ua)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val logBuilder = StringBuilder("new Network http")

        val startTime = System.currentTimeMillis()
        val rawRequest = chain.request()
        // A null body also takes this path, because null is never an instance of
        // EncryptableRequestBody.
        if (rawRequest.body() !is EncryptableRequestBody) {
            return chain.proceed(rawRequest)
        }
        val body = rawRequest.body() as EncryptableRequestBody
        val builder = rawRequest.newBuilder()

        //设置默认无线网络头
        userAgent?.takeIf { it.isNotEmpty() }?.let {
            // Because header returns a non-null builder, the block after the elvis runs only when
            // userAgent is null or empty.
            builder.header("User-Agent", it)
        } ?: kotlin.run {
            //同意隐私条款才收集userAgent
            if(hasPrivacyAgreed()){
                launchUserAgentLoad()
            }
        }

        // The same action and start time are copied onto the response after proceed, so both sides
        // of the exchange carry them.
        builder.header("inner_action", "${body.action}")
        builder.header("inner_start_time", "$startTime")
        if (HttpClientManager.config.debug) {
            builder.header("inner_app_debug_mark", "1")
        }

        DeviceFingerprint.token?.let {
            builder.header("hello_token", it)
        }

        if (body.encrypted) {
            // The synthetic response below is a 200 carrying CODE_CLIENT_ERROR in its JSON body
            // and is marked with inner_call; the headers built so far are dropped.
            if (body.token.isNullOrEmpty()) {
                logBuilder.append("action -> ${body.action} response -> 本地判断token无效或null token -> ${body.token}")
                LoggerManager.w("NetClient", logBuilder.toString())
                val response = Response.Builder()
                    .protocol(Protocol.HTTP_1_1)
                    .header("inner_action", "${body.action}")
                    .header("inner_start_time", "$startTime")
                    .header("inner_call", "true")
                    .body(
                        ResponseBody.create(
                            MEDIA_TYPE,
                            JsonConverter.getInstance().toJson(
                                HiResponse(
                                    ResultCode.CODE_CLIENT_ERROR, "登录失效", null
                                )
                            )
                        )
                    )
                    .request(rawRequest)
                    .message("登录失效")
                    .code(200)
                    .build()
                RawResponseHolder.set(response)
                return response
            }
        }

        if (body.systemCode != null) {
            // Only whether body.systemCode is non-null matters; the value sent comes from the
            // configured platformId.
            builder.header("systemCode", HttpClientManager.config.platformId)
        }

        // The request goes out as a POST with the encryptable body, whatever method the original
        // request used.
        builder.post(body)

        if (rawRequest.url().toString().isEmpty() || "http://base/" == rawRequest.url().toString()) {
            try {
                // A failing provider URL is reported and then surfaces as an IOException from
                // intercept.
                builder.url(body.provider.url())
            } catch (e: Throwable) {
                HttpClientManager.config.envConfig?.report(IllegalUrlReporter.ILLEGAL_URL_EVENT,
                    "CytavelInterceptor, networkprovider url is illegal: ${body.provider.url()}" )
                throw IOException(e)
            }
        }

        val request = builder.build()
        var response: Response
        try {
            logBuilder.append("url -> ${request.url()} request -> ${body.value} \r\n")
            var tempResp = chain.proceed(request)
            val mutableResponse = tempResp.newBuilder()
            mutableResponse.header("inner_action", "${body.action}")
            mutableResponse.header("inner_start_time", "$startTime")
            tempResp = mutableResponse.build()
            // Reading the body consumes it, so it is rebuilt from the string; a null body becomes
            // an empty one with MEDIA_TYPE.
            val string = tempResp.body()?.string()
            logBuilder.append("response code -> ${tempResp.code()} response -> $string")
            response =  tempResp.newBuilder().body(ResponseBody.create(MEDIA_TYPE, string?:"")).build()
        } catch (e: Throwable) {
            logBuilder.append("response -> exception $e, cause -> ${e.cause} , message -> ${e.message}")
            // Any failure, including one thrown while reading the body, marks the sent request URL
            // as failed on the provider and notifies every call listener before rethrowing.
            body.provider.onUrlTestFailed(request.url().toString())
            // Entries may be null, so each call uses a safe call; the elapsed time is in
            // milliseconds, for example 1500 to 1830 gives 330.
            for ( call in HttpClientManager.callListeners) {
                call?.onException(request, null, body.provider.url(), body.action, System.currentTimeMillis() - startTime, e)
            }
            // IOExceptions are rethrown unchanged and any other Throwable is wrapped in one.
            throw if (e is IOException) e else IOException(e)
        } finally {
            // The log is written on both the success path and the failure path.
            LoggerManager.i("NetClient,CytavelInterceptor", logBuilder.toString())
        }
        // The holder is set only for responses returned normally, so a failed call leaves whatever
        // value it held before.
        RawResponseHolder.set(response)
        return response
    }
}
