/*
 * Queries a remote endpoint for package information and caches the first successful result for the
 * life of the loader. On a cache hit, httpCallback runs at once with true. Otherwise a timeout
 * runnable is scheduled on the main handler, the request runs on the calling thread, and the
 * runnable is removed when the request returns. If the request takes longer than the timeout,
 * timeOutCallback receives false and httpCallback still runs later, so callers may see both.
 * Tracker start, success and failure events mark each network attempt.
 */
package com.cytavel.hb.web.offline.pkg

import com.google.gson.reflect.TypeToken
import com.cytavel.hb.web.WebRuntime
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.entity.ApiResult
import com.cytavel.hb.web.offline.entity.RemotePkgInfo
import com.cytavel.hb.web.offline.entity.RemotePkgRequestV3
import com.cytavel.hb.web.offline.tracking.OfflineTracker
import com.cytavel.hb.web.util.HttpDownloader

class RemotePkgLoader {
    
    /**
     * Set only when a response parses with code 0 and never cleared here, so later checks skip the
     * network.
     */
    @Volatile
    private var cachedResult: ApiResult<RemotePkgInfo>? = null
    
    fun checkRemotePackage(
        baseUrl: String,
        request: RemotePkgRequestV3,
        headerParams: Map<String, String>?,
        timeout: Long = 200L,
        timeOutCallback: (Boolean) -> Unit,
        httpCallback: (Boolean, ApiResult<RemotePkgInfo>?) -> Unit
    ) {
        if (cachedResult != null) {
            FileLogger.debug("HttpUtils离线包接口取缓存", cachedResult.toString())
            httpCallback(true, cachedResult)
        } else {
            OfflineTracker.onListRequestStart(request.appName, baseUrl)
            // The timeout is in milliseconds, so by default the runnable fires after 200 ms unless
            // the request returns first and removes it.
            val timeoutRunnable = Runnable { onTimeout(timeOutCallback) }
            WebRuntime.mainHandler.postDelayed(timeoutRunnable, timeout)
            requestData(baseUrl, request, headerParams, timeoutRunnable, httpCallback)
        }
    }

    private fun onTimeout(timeOutCallback: (Boolean) -> Unit) {
        FileLogger.warn("checkRemotePackageV3 timeout", "即时加载超时失败 !")
        timeOutCallback(false)
    }

    private fun requestData(
        baseUrl: String,
        request: RemotePkgRequestV3,
        headerParams: Map<String, String>?,
        timeoutRunnable: Runnable,
        callback: (Boolean, ApiResult<RemotePkgInfo>?) -> Unit
    ) {
        // Header params are copied first, so the request fields below overwrite any keys with the
        // same name.
        val body = HashMap<String, Any?>(headerParams ?: emptyMap())
        body["appName"] = request.appName
        body["action"] = request.action
        body["appVersion"] = request.appVersion
        body["userId"] = request.userId ?: ""
        body["cityCode"] = request.cityCode ?: ""
        body["pkgList"] = request.pkgList
        body["pkgEnv"] = request.getEnvNumber()
        
        // deviceId is the exception: a value already supplied through the header params takes
        // precedence.
        request.deviceId?.let {
            if (!body.containsKey("deviceId")) {
                body["deviceId"] = it
            }
        }
        
        val json = HttpDownloader.getGson().toJson(body)
        FileLogger.warn("离线包接口参数", json)
        
        try {
            // Anything thrown here, including from the callback itself, is only printed.
            val result = requestPackageInfo(
                request.appName,
                baseUrl,
                json,
                timeoutRunnable
            )
            // false marks a fresh network result; the result is null when the request failed or
            // the body did not parse.
            callback(false, result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    private fun requestPackageInfo(
        appName: String,
        baseUrl: String,
        json: String,
        timeoutRunnable: Runnable
    ): ApiResult<RemotePkgInfo>? {
        val startTime = System.currentTimeMillis()
        var response: String? = null
        
        try {
            response = HttpDownloader.postJson(baseUrl, json)
        } catch (e: Exception) {
            FileLogger.error("离线包接口请求异常", e.message ?: e.toString())
        }
        
        // Removed whether or not the post succeeded, which cancels the timeout if it has not fired
        // yet.
        WebRuntime.mainHandler.removeCallbacks(timeoutRunnable)
        FileLogger.warn("离线包接口耗时", "${System.currentTimeMillis() - startTime}ms")
        FileLogger.warn("离线包接口返回", response ?: "")
        
        return if (response != null) {
            try {
                val type = object : TypeToken<ApiResult<RemotePkgInfo>>() {}.type
                val result: ApiResult<RemotePkgInfo> = HttpDownloader.getGson().fromJson(response, type)
                
                // A non-zero code is still returned to the caller, but it is counted as a failure
                // and not cached.
                if (result.code == 0) {
                    OfflineTracker.onListRequestSuccess(appName, baseUrl)
                    cachedResult = result
                } else {
                    OfflineTracker.onListRequestFailed(appName, baseUrl)
                }
                
                result
            } catch (e: Exception) {
                OfflineTracker.onListRequestFailed(appName, baseUrl)
                null
            }
        } else {
            OfflineTracker.onListRequestFailed(appName, baseUrl)
            null
        }
    }
}
