/*
 * Provides an OkHttp interceptor that lets calls pass untouched in release mode and otherwise logs
 * each request and response with headers, elapsed time and, for text-like bodies, indented JSON.
 * The request log is built before the call but written only after the response returns, so the two
 * entries appear together, and neither appears if proceeding throws. A text-like response is read
 * in full and replaced by a new body that holds the formatted text, so later handlers see the
 * indented form.
 */
package com.cytavel.ads.base.http.intercept

import com.cytavel.ads.ext.logD
import com.cytavel.ads.util.AdsManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

object HttpLoggingIntercept {

    private val LINE_SEPARATOR = System.getProperty("line.separator") ?: "\n"

    private val requestPlaceholders =
        arrayOf(LINE_SEPARATOR, "Omitted request body")
    private val responsePlaceholders = arrayOf(LINE_SEPARATOR, "Omitted response body")

    fun getInterceptor() = Interceptor {
        val request = it.request()
        val config = AdsManager.adsConfig
        if (config.isReleaseMode()) {
            it.proceed(request)
        } else {
            // Timing starts before the request log is formatted, so the measured duration includes
            // that work.
            val requestStartTime = System.nanoTime()

            val mediaType = request.body()?.contentType()
            val subtype = mediaType?.subtype()
            // A body is printed only if its subtype contains json, xml, plain or html. For
            // example, application/vnd.api+json is printed, while multipart data or a GET with no
            // body takes the other branch.
            val requestLog: String = if (subtype != null
                && (subtype.contains("json") || subtype.contains("xml") || subtype.contains("plain") || subtype.contains(
                    "html"
                ))
            ) {
                String.format(
                    "Sending request %s on %s%n%s%s", request.url(), it.connection(),
                    request.headers(), requestBodyToString(request)
                )
            } else {
                String.format(
                    "Sending request %s on %s%s", request.url(), it.connection(),
                    request.headers(),
                    requestPlaceholders
                )
            }

            val response = it.proceed(request)
            val requestEndTime = System.nanoTime()
            val header = response.headers().toString()
            val responseBody = response.body()
            val contentType = response.body()?.contentType()
            val responseSubtype = contentType?.subtype()

            if (responseSubtype != null && (responseSubtype.contains("json") || responseSubtype.contains("xml") || responseSubtype.contains(
                    "plain"
                ) || responseSubtype.contains("html"))
            ) {
                // string() reads the whole body into memory. A missing body becomes an empty
                // string through formatJson.
                val bodyFormat = formatJson(responseBody?.string())
                logD(requestLog)
                // Nanoseconds become milliseconds with one decimal; for example, 12,345,678 ns
                // prints as 12.3ms.
                val responseLog = String.format(
                    "Received response for %s in %.1fms%n%s%s",
                    response.request().url(), (requestEndTime - requestStartTime) / 1e6,
                    header,
                    bodyFormat
                )
                logD(responseLog)
                // the original body was consumed by string(), so it is rebuilt from the text
                val body = ResponseBody.create(contentType, bodyFormat)

                response.newBuilder().body(body).build()
            } else {
                logD(requestLog)
                val responseLog = String.format(
                    "Received response for %s in %.1fms%n%s%s",
                    response.request().url(), (requestEndTime - requestStartTime) / 1e6,
                    header,
                    responsePlaceholders
                )
                logD(responseLog)
                // Non-text responses are returned unchanged, with the body left unread.
                response
            }
        }
    }


    /**
     * Reads from a rebuilt copy of the request. A null body gives an empty string, and an
     * IOException while writing gives a small JSON object that holds the exception message.
     */
    private fun requestBodyToString(request: Request): String {
        return try {
            val build = request.newBuilder().build()
            val buffer = Buffer()
            if (build.body() == null) return ""
            build.body()?.writeTo(buffer)
            formatJson(buffer.readUtf8())
        } catch (e: IOException) {
            "{\"err\": \"${e.message}\"}"
        }
    }

    /**
     * Indents JSON by four spaces, deciding only by the first character. Text with leading
     * whitespace, other text and anything unparsable come back unchanged, and null or empty input
     * gives an empty string.
     */
    private fun formatJson(json: String?): String {
        if (json.isNullOrEmpty()) {
            return ""
        }
        var tempJson = ""
        try {
            tempJson = when {
                json.startsWith("{") -> {
                    JSONObject(json).toString(4)
                }
                json.startsWith("[") -> {
                    JSONArray(json).toString(4)
                }
                else -> {
                    json
                }
            }
        } catch (e: JSONException) {
            tempJson = json
        }
        return tempJson
    }
}
