/*
 * Wraps one OkHttpClient and sends every request as an asynchronous JSON POST.
 */
package com.talrelia.cknetworking.http;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * JSON posts of {@code NetClient} over OkHttp. A url without a scheme is taken relative to the
 * base url given to {@link #init}.
 */
public class HttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient okHttpClient;
    private String baseUrl = "";

    public HttpClient() {
        // The default client waits at most 10 seconds to connect and 10 seconds for each read.
        this(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build());
    }

    public HttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public void init(Context context, boolean isDebug, String baseUrl) {
        // A null base url is stored as empty, so relative urls are then used unchanged.
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    public void post(String url, String data, Map<String, String> headers, Callback callback) {
        // Relative urls are joined by plain concatenation with no slash added: base "api/" and url
        // "login" give "api/login".
        String fullUrl = url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + url;
        Request.Builder builder = new Request.Builder()
                .url(fullUrl)
                .post(RequestBody.create(JSON, data == null ? "" : data));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value with the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        // enqueue returns at once. OkHttp calls the callback on its own thread, not on the
        // caller's thread.
        okHttpClient.newCall(builder.build()).enqueue(callback);
    }
}
