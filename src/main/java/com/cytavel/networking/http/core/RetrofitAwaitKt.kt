/*
 * Suspends on a Retrofit Call and turns its result into callbacks. Each public wrapper passes its
 * flags to awaitHiResponseInternal, which enqueues the call, resumes the coroutine with the body
 * or an error, and cancels the call if the coroutine is cancelled. A HiResponse body goes to the
 * callback for success, token error or other failure on the main thread, unless a skip flag or
 * silent makes it return untouched. Any exception other than cancellation becomes a HiResponse
 * marked as an exception, which is reported and returned, or rethrown when throwOnError is set.
 */
package com.cytavel.networking.http.core

import com.cytavel.networking.http.core.callback.ApiFailedCallback
import com.cytavel.networking.http.core.callback.ApiSuccessCallback
import com.cytavel.networking.http.core.callback.BaseCallback
import com.cytavel.networking.http.core.callback.LoginExpiredCallback
import com.cytavel.networking.http.exception.DataErrorException
import com.cytavel.networking.http.exception.HttpErrorCodeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * @param throwOnError 是否抛出异常
 * @param callback 请求结果回调
 */
suspend fun Call<Any>.awaitWithOptions(throwOnError: Boolean, callback: BaseCallback?, checkLoginState: Boolean, skipSuccess: Boolean, skipTokenError: Boolean, silent: Boolean): Any {
    // Besides awaitResponseSilently, this is the only entry that can pass throwOnError as true.
    return awaitHiResponseInternal(this, throwOnError, callback, checkLoginState, skipSuccess, skipTokenError, silent)
}

/**
 * 不带callback的请求
 */
suspend fun <T> Call<T>.awaitResponse(): T {
    // With no callback and all flags off, a HiResponse body is returned as is, and errors become
    // an exception HiResponse without any callback.
    return awaitHiResponseInternal(this, false, null, false, false, false, false)
}

/**
 * @param callback 请求结果回调
 */
suspend fun <T> Call<T>.awaitWithConfig(callback: BaseCallback? = null): T {
    return awaitHiResponseInternal(this, false, callback, false, false, false, false)
}

suspend fun <T> Call<T>.awaitWithFlags(
    callback: BaseCallback? = null,
    checkLoginState: Boolean = false,
    skipSuccess: Boolean = false,
    skipTokenError: Boolean = false,
    silent: Boolean = false
): T {
    return awaitHiResponseInternal(this, false, callback, checkLoginState, skipSuccess, skipTokenError, silent)
}

@Deprecated("\u56e0\u4e3akotlin\u91cd\u5199\u7684bug\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u9ed8\u8ba4\u53c2\u6570\u503c\uff0c\u4f1a\u5bfc\u81f4\u65b9\u6cd5\u540d\u51b2\u7a81\uff0c\u4f1a\u627e\u4e0d\u5230\u65b9\u6cd5\uff0c\u6362\u4e2a\u540d\u5b57awaitHiResponseWithCallbackOption")
@Throws(Exception::class)
suspend fun <T> Call<T>.awaitHiResponse(
    callback: BaseCallback? = null,
    checkLoginState: Boolean,
    skipSuccess: Boolean,
    skipTokenError: Boolean,
    silent: Boolean
): T {
    return awaitHiResponseInternal(this, false, callback, checkLoginState, skipSuccess, skipTokenError, silent)
}

@Deprecated("\u5e94\u8be5\u6ca1\u4eba\u7528\u4e86\u3002\u5f02\u5e38\u76f4\u63a5\u8d70onApiFailed")
@Throws(CancellationException::class, Exception::class)
suspend fun <T> Call<T>.awaitResponseSilently(
    callback: BaseCallback? = null,
    checkLoginState: Boolean,
    skipSuccess: Boolean,
    skipTokenError: Boolean,
    silent: Boolean
): T {
    return awaitHiResponseInternal(this, true, callback, checkLoginState, skipSuccess, skipTokenError, silent)
}

/**
 * 创建接口实例
 */
inline fun <reified T> Retrofit.asType(): T {
    // Builds the service implementation for interface T from its reified class.
    return this.create(T::class.java)
}

/**
 * 将请求方式转换为回调的方式
 * 添加callback的逻辑
 * @param throwOnError true 回调之后把异常抛出来，false 不抛出异常，返回异常的HiResponse
 */
@Suppress("UNCHECKED_CAST")
@Throws(CancellationException::class, Exception::class)
private suspend fun <T> awaitHiResponseInternal(
    call: Call<T>,
    throwOnError: Boolean,
    callback: BaseCallback?,
    checkLoginState: Boolean,
    skipSuccess: Boolean,
    skipTokenError: Boolean,
    silent: Boolean
): T {
    try {
        val result = suspendCancellableCoroutine<T> { continuation ->
            continuation.invokeOnCancellation {
                try {
                    call.cancel()
                } catch (ex: Throwable) {
                    // 取消失败时忽略
                }
            }
            // The request runs asynchronously, and its callback resumes the continuation once,
            // with either the body or an exception.
            call.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body == null) {
                            // A 2xx response with no body fails with an IOException naming the
                            // service method, which is read from the Invocation tag on the
                            // request.
                            val invocation = call.request().tag(Invocation::class.java)
                            val method = invocation!!.method()
                            val e = IOException(
                                "Response from " +
                                        method.declaringClass.name +
                                        '.' +
                                        method.name +
                                        " was null but response body type was declared as non-null"
                            )
                            // After cancellation the continuation is already cancelled, so each
                            // resume is guarded by isCanceled.
                            if (!call.isCanceled) {
                                continuation.resumeWithException(e)
                            }
                        } else {
                            if (!call.isCanceled) {
                                continuation.resume(body)
                            }
                        }
                    } else {
                        if (!call.isCanceled) {
                            // A non-2xx status becomes an HttpException, which the catch below
                            // maps to CODE_NETWORK_ERROR.
                            continuation.resumeWithException(HttpException(response))
                        }
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    if (!call.isCanceled) {
                        continuation.resumeWithException(t)
                    }
                }
            })
        }
        // Only HiResponse bodies drive callbacks. isSuccess is checked before isTokenError, so a
        // response that is both counts as a success.
        if (result is HiResponse<*>) {
            when {
                //成功
                result.isSuccess -> {
                    // With skipSuccess or no callback, the body returns before any thread switch.
                    // Otherwise onApiSuccess gets result.data on the main thread, and the same
                    // result is still returned.
                    if (skipSuccess || callback == null) return result
                    withContext(Dispatchers.Main) {
                        if (callback is ApiSuccessCallback<*>) {
                            @Suppress("UNCHECKED_CAST")
                            (callback as ApiSuccessCallback<Any?>).onApiSuccess(result.data)
                        }
                    }
                }
                //登录态error
                result.isTokenError -> {
                    //跳过登录态校验
                    if (skipTokenError) return result
                    // Only a LoginExpiredCallback is told about the token error; other callback
                    // types get nothing, and the result is returned.
                    withContext(Dispatchers.Main) {
                        if (callback is LoginExpiredCallback) {
                            callback.notLoginOrTokenInvalid()
                        }
                    }
                }
                //错误信息
                else -> {
                    // silent suppresses onApiFailed for business failures here, and also for
                    // exceptions in the catch below.
                    if (silent) return result
                    withContext(Dispatchers.Main) {
                        if (callback is ApiFailedCallback) {
                            callback.onApiFailed(result.code, result.msg)
                        }
                    }
                }
            }
        }

        // 其他结果直接返回给业务用
        return result
    } catch (e: CancellationException) {
        // Cancellation is rethrown unchanged, so the calling coroutine ends as cancelled instead
        // of receiving an error HiResponse.
        e.printStackTrace()
        throw e
    } catch (e: Exception) {
        e.printStackTrace()

        // Builds a substitute result. For example, a timeout IOException gives code
        // CODE_NETWORK_ERROR, an empty msg and isException true.
        val response = HiResponse<Any>()
        when (e) {
            is DataErrorException -> response.code = ResultCode.CODE_DATA_ERROR

            is HttpException,
            is IOException,
            is HttpErrorCodeException -> response.code = ResultCode.CODE_NETWORK_ERROR

            else -> response.code = ResultCode.CODE_OTHER_ERROR
        }
        response.msg = ""
        response.isException = true

        // An ApiFailedCallback sees the mapped code before any rethrow, so it runs even when
        // throwOnError is true.
        if(!silent) {
            withContext(Dispatchers.Main) {
                if (callback is ApiFailedCallback) {
                    callback.onApiFailed(response.code, response.msg)
                }
            }
        }

        if (throwOnError) {
            throw e
        }
        // With throwOnError false, the error HiResponse is returned in place of T.
        return response as T
    }
}
