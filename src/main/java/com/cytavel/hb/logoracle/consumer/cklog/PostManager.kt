/*
 * Sends one byte payload per upload call to serverUrl as a protobuf POST over OkHttp and reports
 * the outcome through UploadCallback. Headers from AuthHeaderProvider are layered over fixed ones.
 * The lazily built client's GzipInterceptor compresses each request body before it is sent. An
 * AtomicBoolean marks an upload in progress from the call until its result path finishes, so
 * callers can poll isUploading. For requests that were sent, the flag is cleared on OkHttp's
 * callback thread.
 */
package com.cytavel.hb.logoracle.consumer.cklog

import android.util.Log
import com.cytavel.hiubt.HiUbtManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.Okio
import org.json.JSONObject

class PostManager (private val serverUrl:String){

    companion object {
        private const val TAG = "SRPostManager"
    }

    private var client: OkHttpClient? = null
    private val mediaType = MediaType.parse("application/protobuf")

    /**
     * Written from the caller's thread and from OkHttp's callback thread, hence atomic; upload
     * itself never reads it, only isUploading does.
     */
    private val uploading = AtomicBoolean(false)


    fun isUploading(): Boolean {
        return uploading.get()
    }

    fun upload(data: ByteArray?, uploadCallback: UploadCallback) {

        uploading.set(true)

        // Null or empty data counts as success with no request sent; onSuccess runs while the flag
        // is still true.
        if (data == null || data.isEmpty()) {
            uploadCallback.onSuccess()
            uploading.set(false)
            return
        }

        try {
            val headers = AuthHeaderProvider.getHeaders()
            val request =
                Request.Builder().url(serverUrl).post(RequestBody.create(mediaType, data))
                    .header("connection", "keep-alive")
                    .header("Content-Type", "application/protobuf")
                    .header("Accept-Charset", "utf-8")
                    .header("Content-Encoding","gzip")
                    .header("Is-Content-Encoded","true")

            // Auth headers are applied last, and header() replaces earlier values of the same
            // name, so an auth header can override a fixed one.
            for (header in headers) {
                request.header(header.key, header.value)
            }

            getClient().newCall(request.build())
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {

                            // -1001 marks a transport failure such as a timeout or a lost
                            // connection; the flag is cleared only after the callback returns.
                            uploadCallback.onError(-1001)

                            if (HiUbtManager.getInstance().isBizDebugEnabled) {
                                Log.d(TAG, "数据上传失败")
                                e.printStackTrace()
                            }

                            uploading.set(false)
                        }

                        override fun onResponse(call: Call, response: Response) {

                            // Success needs HTTP 2xx, a body, and a JSON body whose code field is
                            // 200. An HTTP error, a missing code field or a body that fails to
                            // parse all report 0, because code keeps its initial value; a parsed
                            // code such as 500 is passed on as is.
                            var isSuccess = false
                            var code = 0

                            if (response.isSuccessful && response.body() != null)
                                try {
                                    val json = JSONObject(response.body()!!.string())
                                    code = json.optInt("code")
                                    isSuccess = code == 200
                                } catch (e: Exception) {
                                    if (HiUbtManager.getInstance().isBizDebugEnabled) {
                                        Log.d(TAG, "数据上传失败")
                                        e.printStackTrace()
                                    }

                                }

                            if (isSuccess) {
                                uploadCallback.onSuccess()
                            } else {
                                uploadCallback.onError(code)

                            }

                            uploading.set(false)
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()

            uploading.set(false)

            // -99 means the request could not be built or enqueued, for example because
            // AuthHeaderProvider threw or url() rejected serverUrl; here the flag is cleared
            // before the callback.
            uploadCallback.onError(-99)
        }

    }

    /**
     * Synchronized so that concurrent first uploads build only one client, which all later
     * requests share with 10-second connect, read and write timeouts.
     */
    @Synchronized
    private fun getClient(): Call.Factory {
        if (client == null) {
            client = OkHttpClient.Builder()
                .addInterceptor(GzipInterceptor())
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build()
        }
        return client!!
    }

    /**
     * onError receives -99 for a setup failure, -1001 for a transport failure, otherwise the
     * server's code field, or 0 when none was read.
     */
    interface UploadCallback {
        fun onSuccess()

        fun onError(code: Int)
    }

    /**
     * Wraps every request body in a gzip-compressing body, which is what makes the
     * Content-Encoding gzip header set in upload accurate; requests without a body pass through
     * unchanged.
     */
    class GzipInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            if (request.body() == null) {
                return chain.proceed(request)
            }
            return chain.proceed(
                request.newBuilder().method(
                    request.method(), gzip(
                        request.body()
                    )
                ).build()
            )
        }

        private fun gzip(body: RequestBody?): RequestBody {
            return GzipRequestBody(body)
        }

        class GzipRequestBody(private val body: RequestBody?) : RequestBody() {
            override fun contentType(): MediaType? {
                return body!!.contentType()
            }

            /**
             * OkHttp treats -1 as unknown and sends the body chunked instead of with a
             * Content-Length header.
             */
            override fun contentLength(): Long {
                return -1 // We don't know the compressed length in advance!
            }

            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                val gzipSink = Okio.buffer(GzipSink(sink))
                body!!.writeTo(gzipSink)
                // Closing flushes the deflater and writes the gzip trailer; without it the server
                // would receive a truncated stream.
                gzipSink.close()
            }
        }
    }

}
