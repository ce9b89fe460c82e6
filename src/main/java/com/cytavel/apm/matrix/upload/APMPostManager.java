/*
 * Sends protobuf-encoded log data to a metrics endpoint by HTTP POST through OkHttp. init picks
 * the client and the URL once, and it must run before uploadHlog, which reads serverUrl for every
 * request. When no client was supplied, getClient lazily builds one whose interceptor gzips each
 * request body as it is written. Requests are enqueued, so results reach the caller's OkHttp
 * Callback on an OkHttp worker thread.
 */
package com.cytavel.apm.matrix.upload;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class APMPostManager {

    static final String TAG = "APMPostManager";

    private static OkHttpClient client;

    private static String serverUrl;

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/protobuf");


    /**
     * A null client is allowed; getClient then builds a default one on the first upload.
     */
    public static void init(OkHttpClient client, String envTag, boolean debug) {
        APMPostManager.client = client;
        APMPostManager.serverUrl = getServerUrl(envTag, debug);
    }

    /**
     * Debug builds always use the base URL. Otherwise an empty tag falls back to "dev", and any
     * tag other than "pro" (case-insensitive) is prefixed to the host. So "test" yields a "test-"
     * host, while "PRO" yields the base one.
     */
    private static String getServerUrl(String envTag, boolean isDebug) {
        if (isDebug) {
            return "https://apm-gateway.example/metrics";
        }
        String env = TextUtils.isEmpty(envTag) ? "dev" : envTag;
        if (!"pro".equalsIgnoreCase(env)) {
            return "https://" + env + "-apm-gateway.example/metrics";
        } else {
            return "https://apm-gateway.example/metrics";
        }
    }

    public static void uploadHlog(byte[] data, Callback callback) {
        // Empty payloads return without ever invoking callback, so a caller that waits on the
        // callback must not pass one.
        if (null == data || data.length == 0) {
            return;
        }

        Request.Builder builder = new Request.Builder()
                .url(serverUrl)
                .post(RequestBody.create(MEDIA_TYPE, data))
                .header("connection", "keep-alive")
                .header("Content-Type", "application/protobuf")
                .header("Content-Encoding", "gzip")
                .header("Is-Content-Encoded", "true")
                .header("Accept-Charset", "utf-8");

        Call call = getClient().newCall(builder.build());
        call.enqueue(callback);
    }

    /**
     * Synchronized so that concurrent first uploads create a single client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new GzipRequestInterceptor())
                    .build();
        }
        return client;
    }

    static class GzipRequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            if (originalRequest.body() == null) {
                return chain.proceed(originalRequest);
            }

            Request compressedRequest = originalRequest.newBuilder()
                    .method(originalRequest.method(), gzip(originalRequest.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // The compressed size is unknown until the body is written, so -1 makes OkHttp
                    // stream the body with chunked encoding.
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink flushes the remaining data and writes the gzip
                    // trailer; without the close the server receives a truncated stream.
                    gzipSink.close();
                }
            };
        }
    }


}
