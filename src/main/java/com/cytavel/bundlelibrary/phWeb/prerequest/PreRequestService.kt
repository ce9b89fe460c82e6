/*
 * Sends, in advance, the HTTP requests described by a JSON array and keeps their responses for
 * later lookup. preRequestAll walks the array and hands each entry to sendRequest. sendRequest
 * builds the headers and a JSON body, filling placeholder values from native data or from the
 * page's own URL query. It then enqueues the call on a shared OkHttpClient. Every response is
 * stored in ResponseCache, keyed by the exact url and final body string, while a network failure
 * only sends a tracking event.
 */
package com.cytavel.bundlelibrary.phWeb.prerequest

import android.content.Context
import com.cytavel.bundlelibrary.phWeb.bridge.WebUrlParams
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent
import com.cytavel.publicbundle.logger.AppLogger
import com.talrelia.cknetworking.util.JsonUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class PreRequestService {
    companion object {
        private const val TAG = "PreRequestService"
    }
    /**
     * A single client serves every request, so all calls share its connection pool and dispatcher.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().build()

    /**
     * A null context skips everything. Any exception thrown for one entry, such as a missing "url"
     * or "method" key, ends the loop, so later entries are not sent.
     */
    fun preRequestAll(context: Context?, jsonArray: JSONArray, originUrl: String) {
        if (context == null) {
            return
        }
        try {
            for (i in 0 until jsonArray.length()) {
                val preRequestBody = jsonArray.getJSONObject(i)
                sendRequest(context, preRequestBody, originUrl)
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, e.message)
            AppLogger.e(TAG, "pre request error")
        }
    }

    private fun sendRequest(context: Context, preRequestBody: JSONObject, originUrl: String) {
        val requestUrl = preRequestBody.getString("url")
        AppLogger.e(TAG, "url:  $requestUrl")
        val requestMethod = preRequestBody.getString("method")
        AppLogger.e(TAG, "method:  $requestMethod")
        val headerMap = HashMap<String, String>()
        // Each header entry is an object with "key" and "value". optString turns a missing field
        // into an empty string, and a repeated key keeps the last value.
        val preRequestHeaders: JSONArray = preRequestBody.optJSONArray("header") ?: JSONArray()
        if (preRequestHeaders.length() > 0) {
            for (index in 0 until preRequestHeaders.length()) {
                val preRequestHeader = preRequestHeaders.getJSONObject(index)
                headerMap[preRequestHeaders.getJSONObject(index).optString("key")] =
                    preRequestHeaders.getJSONObject(index).optString("value")

            }
        }
        AppLogger.e(TAG, "header:  " + JsonUtils.toJson(headerMap))

        val preRequestBodyJson = JSONObject()
        // "body" is itself a JSON string, parsed here. Its values are then copied one by one into
        // preRequestBodyJson, with placeholders replaced along the way.
        val preRequestBodyParams: JSONObject = JSONObject(preRequestBody.getString("body"))
        preRequestBodyParams.keys().forEach { key ->
            if (preRequestBodyParams.getString(key).contains("__native__")) { // __native__
                val paramDataTransform: Pair<String, Boolean> = WebUrlParams.getNativeValue(
                    context,
                    preRequestBodyParams.getString(key)
                )
                // Because forEach is inline, this return leaves sendRequest itself. One unresolved
                // native value therefore means the request is never sent.
                if (!paramDataTransform.second) return
                AppLogger.e(TAG, "paramDataTransform: ${paramDataTransform.first}")
                preRequestBodyJson.putOpt(key, paramDataTransform.first)
            } else if (preRequestBodyParams.getString(key).contains("__url__")) { // __url__
                // A value like "__url__/orderId" takes the segment after the first slash as a
                // query parameter name and copies that parameter from originUrl. A value with no
                // slash drops the key from the body.
                if (preRequestBodyParams.getString(key).contains("/")
                    || preRequestBodyParams.getString(key).split("/").size == 2
                ) {
                    val paramName: String = preRequestBodyParams.getString(key).split("/")[1]
                    preRequestBodyJson.putOpt(key, extractQueryParam(originUrl, paramName))
                }
            } else {
                preRequestBodyJson.putOpt(key, preRequestBodyParams.get(key))
            }
        }
        AppLogger.e(TAG, "body:  $preRequestBodyJson")
        // Strips every backslash from the serialized JSON, so escaped characters in values lose
        // their escapes. The resulting string is also half of the cache key.
        val body = preRequestBodyJson.toString().replace("\\", "")
        AppLogger.e(TAG, "newBody:  $body")
        // GET and HEAD get no body, since OkHttp rejects a body for those methods. Other methods
        // send the JSON text with an application/json content type.
        val request = Request.Builder()
            .url(requestUrl)
            .method(
                requestMethod,
                if (requestMethod.equals("GET", ignoreCase = true) || requestMethod.equals("HEAD", ignoreCase = true)) null
                else FormBody.create(MediaType.parse("application/json"), body)
            )
            .headers(Headers.of(headerMap)).build()
        client.newCall(request).enqueue(object : Callback {
            // A network failure caches nothing. It only reports a tracking event with error code
            // "1" for originUrl.
            override fun onFailure(call: Call, e: IOException) {
                // Handle failure here
                AppLogger.e(TAG, "onFailure")
                val track = UbtEvent("hitch_hybrid_container_error", "hitch")
                track.putBusinessInfo("url", originUrl)
                track.putBusinessInfo("hybrid_error_code", "1")
                HiUbtManager.getInstance().trackEvent(track)
            }

            // Any HTTP status, including error codes, arrives here and is cached with its status
            // code.
            override fun onResponse(call: Call, response: Response) {
                // Handle success here
                AppLogger.e(TAG, "onResponse")
                val statusCode = response.code().toString()
                // string() reads the whole body in one pass. The text is cached together with the
                // status code, the raw header text and an empty error field.
                val responseText = response.body()?.string()
                val responseHeaders = response.headers().toString()
                AppLogger.e(TAG, "statusCode: $statusCode")
                AppLogger.e(TAG, "responseText: $responseText")
                AppLogger.e(TAG, "responseHeaders: $responseHeaders")
                val data = JSONObject()
                    .put("statusCode", statusCode)
                    .put("responseText", responseText)
                    .put("responseHeaders", responseHeaders)
                    .put("error", "")
                AppLogger.e(TAG, "-------配-----" + requestUrl)
                AppLogger.e(TAG, "-------配-----" + body)
                // The key pairs the request url with the backslash-stripped body, so a lookup must
                // present both strings exactly as they were built here.
                ResponseCache.put(Pair(requestUrl, body), data)
            }
        })
    }

    /**
     * For example, "p?id=7&x=1" with "x" returns "1". Without a "?", indexOf gives -1 and the
     * whole url is scanned as the query. Values are returned without URL decoding, and "" means
     * the parameter was not found.
     */
    private fun extractQueryParam(url: String, paramName: String): String {
        val queryString = url.substring(url.indexOf("?") + 1) // Extract the query string part
        val queryParams = queryString.split("&".toRegex()).toTypedArray() // Split the query string into each parameter
        for (param in queryParams) {
            if (param.startsWith("$paramName=")) {
                return param.replace("$paramName=", "") // Return the requested parameter value
            }
        }
        return "" // Return an empty string if the parameter is not found
    }
}
