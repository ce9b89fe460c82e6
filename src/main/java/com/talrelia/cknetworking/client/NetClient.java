/*
 * Sends API requests over two transports: HTTP posts through HttpClient, and TCP requests built by
 * an injected RequestFactory. Both paths write authToken into the request, serialize it to JSON,
 * time the round trip from just before sending, log it and hand the result to a ResultDispatcher.
 * Only the HTTP path also notifies registered Listeners and adds the token and systemCode. sendTcp
 * needs setTcpClient and setEncryptor to have been called, or it fails at once.
 */
package com.talrelia.cknetworking.client;

import android.content.Context;
import android.text.TextUtils;

import com.talrelia.cknetworking.http.HttpClient;
import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.client.crypto.Cipher;
import com.talrelia.cknetworking.util.JsonUtils;
import com.talrelia.cknetworking.util.Preconditions;
import com.talrelia.cknetworking.api.BaseApiRequest;
import com.talrelia.cknetworking.api.BaseApiResponse;
import com.talrelia.cknetworking.request.Request;
import com.talrelia.cknetworking.request.RequestFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class NetClient implements ApiClient {

    private static final String TAG = "NetClient";
    /**
     * Passed as the first argument of every TCP request that sendTcp builds.
     */
    private static final String KEY = "123456";

    private HttpClient httpClient;
    /**
     * Builds every TCP request; while it is null, sendTcp fails with -10000.
     */
    private RequestFactory tcpClient;
    /**
     * Encrypts each outgoing TCP body and decrypts replies that the transport flags as encrypted;
     * while it is null, sendTcp fails with -10001.
     */
    private Cipher encryptor;
    /**
     * Written into each request through setVersion by applyToken, on both paths, when it is
     * non-empty.
     */
    private String authToken;
    private ResponseParser parser;
    /**
     * Sent as the request's __sysTag on HTTP requests only, and only when non-empty.
     */
    private String token = null;
    /**
     * Sent as the "systemCode" HTTP header whenever it is non-null, so an empty string is still
     * sent.
     */
    private String systemCode = null;

    /**
     * The concurrent queue lets listeners be added or removed while a response callback is
     * iterating; the same listener can be added twice, and remove drops one occurrence.
     */
    ConcurrentLinkedQueue<Listener> listeners = new ConcurrentLinkedQueue<>();

    public NetClient() {
        httpClient = new HttpClient();
    }

    public NetClient(OkHttpClient okHttpClient) {
        httpClient = new HttpClient(okHttpClient);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setTcpClient(RequestFactory tcpClient) {
        this.tcpClient = tcpClient;
    }

    @Override
    public void setEncryptor(Cipher encryptor) {
        this.encryptor = encryptor;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    public ResponseParser getParser() {
        return parser;
    }

    @Override
    public <T extends BaseApiResponse> void post(String url, final BaseApiRequest<T> request, final ResponseCallback<T> callback) {
        doRequest(url, request, callback, false);
    }

    @Override
    public <T extends BaseApiResponse> void postJson(String url, BaseApiRequest<T> request, ResponseCallback<T> callback) {
        doRequest(url, request, callback, false);
    }

    private <T extends BaseApiResponse> void doRequest(String url, final BaseApiRequest<T> request,
                                                       final ResponseCallback<T> callback, boolean encrypt) {
        // Both fields must be set before toJson, or they would be missing from the serialized
        // body.
        applyToken(request);
        if (!TextUtils.isEmpty(token)) {
            request.set__sysTag(token);
        }
        String data = JsonUtils.toJson(request);
        Logger.info(TAG, "url: " + url + " request: " + data + " encrypt: " + encrypt);
        // costTime in every callback is wall-clock milliseconds from here, so it includes any
        // queueing before the call goes out.
        final long startTime = System.currentTimeMillis();
        Map<String, String> headers = new HashMap<>();
        if (systemCode != null)
            headers.put("systemCode", systemCode);
        httpClient.post(url, data, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                long costTime = System.currentTimeMillis() - startTime;
                Logger.info(TAG, "action: " + request.getAction()
                        + " error: " + e.getLocalizedMessage() + " spend_time: " + costTime);
                for (Listener listener : listeners) {
                    listener.onError(request.getAction(), costTime, e);
                }
                // Listeners are told first, then the callback gets -1 and the exception message.
                new ResultDispatcher<>(callback).sendFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    String responseString = response.body().string();
                    T responseT = JsonUtils.fromJson(responseString,
                            request.getResponseClass());
                    final long costTime = System.currentTimeMillis() - startTime;
                    // A null parse result counts as a server error: listeners get onError with a
                    // NullPointerException that carries the raw text, and the callback gets -1.
                    if (responseT != null) {
                        Logger.info(TAG, "action: " + request.getAction()
                                + " spend_time: " + costTime + "  " + responseString
                        );
                        for (Listener listener : listeners) {
                            listener.onSuccess(response,
                                    request.getAction(), String.valueOf(responseT.getCode()),
                                    responseT.getMsg(), costTime);
                        }
                        new ResultDispatcher<>(callback).sendSuccess(responseT);
                    } else {
                        Logger.info(TAG, "action: " + request.getAction()
                                + " error: 服务器返回" + responseString
                                + " spend_time: " + costTime
                        );
                        for (Listener listener : listeners) {
                            listener.onError(request.getAction(), costTime,
                                    new NullPointerException(request.getAction() + "服务器返回" + responseString));
                        }
                        new ResultDispatcher<>(callback).sendFailure(-1, request.getAction() + "服务器返回" + responseString);
                    }
                } else {
                    // For a non-2xx status the callback gets the HTTP code and reason phrase, the
                    // body is closed unread, and listeners then get onSuccess with empty status
                    // strings.
                    new ResultDispatcher<>(callback).sendFailure(response.code(), response.message());
                    response.body().close();
                    final long costTime = System.currentTimeMillis() - startTime;
                    Logger.info(TAG, "action: " + request.getAction()
                            + " errorCore: " + response.code()
                            + " error: " + response.message()
                            + " spend_time: " + costTime
                    );
                    for (Listener listener : listeners) {
                        listener.onSuccess(response,
                                request.getAction(), "" ,
                                "", costTime);
                    }
                }
            }
        });

    }

    @Override
    public <T extends BaseApiResponse> void sendTcp(BaseApiRequest<T> request, ResponseCallback<T> callback) {
        // The shorter overloads pass 0 for whatever timeout or retryCount they omit; what 0 means
        // is left to the RequestFactory.
        sendTcp(request, callback, 0, 0);
    }

    @Override
    public <T extends BaseApiResponse> void sendTcp(BaseApiRequest<T> request, ResponseCallback<T> callback, long timeout) {
        sendTcp(request, callback, timeout, 0);
    }

    @Override
    public <T extends BaseApiResponse> void sendTcp(BaseApiRequest<T> request, ResponseCallback<T> callback, int retryCount) {
        sendTcp(request, callback, 0, retryCount);
    }

    @Override
    public <T extends BaseApiResponse> void sendTcp(final BaseApiRequest<T> request, final ResponseCallback<T> callback,
                                                    long timeout, int retryCount) {
        applyToken(request);
        // This logs the JSON in plain text, before encryptRequest encrypts it.
        Logger.info(TAG, JsonUtils.toJson(request));
        // Reading the field once means a concurrent setTcpClient cannot change the client between
        // the null check and its use.
        RequestFactory client = tcpClient;
        if (client == null) {
            Logger.error(TAG, "api tcp client can not be null!");
            new ResultDispatcher<>(callback).sendFailure(-10000, "");
            return;
        }
        if (encryptor == null) {
            Logger.error(TAG, "encryptor can not be null!");
            new ResultDispatcher<>(callback).sendFailure(-10001, "");
            return;
        }
        final long startTime = System.currentTimeMillis();
        // The whole request is serialized and encrypted before it goes to the factory.
        client.newRequestWithTimeoutAndRetry(KEY, encryptRequest(request),
                timeout, retryCount)
                .execute(new Request.Callback() {
            @Override
            public void onSuccess(boolean encrypt, String response) {
                long costTime = System.currentTimeMillis() - startTime;
                // The reply is decrypted only when the transport reports that it is encrypted;
                // otherwise the raw text is parsed.
                String text = decryptIfNeeded(response, encrypt);
                Logger.info(TAG, "action: " + request.getAction() + " spend_time: " + costTime + " " + text);
                // Unlike the HTTP path, a null parse result is passed to sendSuccess unchanged.
                new ResultDispatcher<>(callback).sendSuccess(
                        JsonUtils.fromJson(text, request.getResponseClass())
                );
            }

            @Override
            public void onFailure(int errorCode, String message) {
                long costTime = System.currentTimeMillis() - startTime;
                Logger.info(TAG, "action: " + request.getAction()
                        + " errorCore: " + errorCode
                        + " error: " + message
                        + " spend_time: " + costTime
                );
                new ResultDispatcher<>(callback).sendFailure(errorCode, message);
            }

            @Override
            public void onCancel() {
                // A cancel is neither logged nor timed.
                new ResultDispatcher<>(callback).sendCancel();
            }
        });
    }

    /**
     * A null or empty authToken leaves the request's existing version value as it is.
     */
    private <T extends BaseApiRequest> void applyToken(T request) {
        if (!TextUtils.isEmpty(authToken)) {
            request.setVersion(authToken);
        }
    }

    private <T> String encryptRequest(T t) {
        // sendTcp has already returned if encryptor is null, so this check fails only when the
        // method is reached some other way.
        Preconditions.requireNonNull(encryptor, "encryptor can not be null when encrypt is 'true'!");
        return encryptor.encrypt(JsonUtils.toJson(t));
    }

    private String decryptIfNeeded(String s, boolean encrypt) {
        return encrypt ? encryptor.decrypt(s):s;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    /**
     * Forwards the Context, debug flag and base URL unchanged to HttpClient.
     */
    public void init(Context context, boolean isDebug, String baseUrl) {
        httpClient.init(context, isDebug, baseUrl);
    }

    /**
     * Only the HTTP path calls these: onError for a transport failure or a null parse result, and
     * onSuccess for every response received, including non-2xx ones.
     */
    public interface Listener {
        void onError(String action, long spentTime, Throwable e);

        void onSuccess(Response response, String action, String apiStatusCode, String apiStatusMessage, long spentTime);
    }
}
