/*
 * Records OkHttp calls that carry a JSON body with an action field and fail with an exception
 * while the device is not disconnected. The body is read before the call goes on, and the start
 * time is taken next. On failure a new LogLifecycle record gets the action, the times, the network
 * type, the body and the error state, and then the same exception is rethrown.
 */
package com.cytavel.logger.interceptor

import android.content.Context
import android.text.TextUtils
import com.cytavel.hiubt.utils.NetworkStatusUtils
import com.cytavel.logger.storage.core.HelloLogCore
import com.cytavel.logger.storage.entity.ApiRequest
import lifecycle.LogLifecycle
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class LogInterceptor(private var context: Context) : Interceptor {

    companion object MediaTypes {
        val jsonMediaType = MediaType.get("application/json; charset=UTF-8")
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val originRequest = chain.request()

        // Null unless the body has the JSON media type below; a null or empty result skips all
        // logging.
        val bodyBuffer = readRequestBody(originRequest)

        if (TextUtils.isEmpty(bodyBuffer)) {
            return chain.proceed(originRequest)
        }

        var action: String? = null

        try {
            // A body that isn't a JSON object, or that lacks the key, throws JSONException and
            // leaves action null; a non-string value also gives null through the safe cast.
            action = (JSONObject(bodyBuffer).get("action") as? String)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (TextUtils.isEmpty(action)) {
            return chain.proceed(originRequest)
        }

        // Taken before proceed so the recorded duration covers the time until the call failed.
        val currentTimeMillis = System.currentTimeMillis()

        try {
            return chain.proceed(originRequest)
        } catch (e: Exception) {
            val errorMsg = e.message

            val currentNetWorkType = NetworkStatusUtils.getNetworkType(context)
            if (currentNetWorkType == "disconnect") { //断网则不记录
                throw e
            }

            val apiRequest = LogLifecycle.newRequest()
            apiRequest?.let {
                it.action = action ?: ""
                it.start = HelloLogCore.dateFormat.format(Date(currentTimeMillis))
                it.network = currentNetWorkType
                it.body = bodyBuffer ?: ""
                fillRequest(it, errorMsg, currentTimeMillis, System.currentTimeMillis())
                // Each failure gets its own new record; a full list is written out with the page.
                LogLifecycle.flushIfFull()
            }
            // Rethrown so the caller still sees the original failure; recording never swallows it.
            throw e
        }
    }

    /**
     * Sets end to the current time and marks the state failed when an error message is present, ok
     * otherwise; for example, start 1000 and end 1250 give a duration of 250.
     */
    private fun fillRequest(request: ApiRequest, errorMsg: String?, startMillis: Long, endMillis: Long) {
        request.end = HelloLogCore.dateFormat.format(Date())
        request.duration = endMillis - startMillis
        request.errorMSg = errorMsg ?: ""
        if (request.errorMSg.isEmpty()) {
            request.state = "ok"
        } else {
            request.state = "failed"
        }
    }

    private fun readRequestBody(
        originRequest: Request
    ): String? {

        val buffer = Buffer()
        try {
            val requestBody = originRequest.body()
            if (requestBody != null) {
                val mediaType = requestBody.contentType()
                // Compared by equality with the stored type, so a type string that differs, such
                // as one without the charset parameter, is not read.
                if (mediaType != null && mediaType == MediaTypes.jsonMediaType) {
                    requestBody.writeTo(buffer)
                    return buffer.readUtf8()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closed in finally so the buffer is released whether reading succeeds, throws or is
            // skipped.
            buffer.close()
        }
        return null
    }
}
