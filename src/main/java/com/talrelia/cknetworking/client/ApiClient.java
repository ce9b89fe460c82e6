/*
 * Each call takes one request and one ResponseCallback. post and postJson go over HTTP to a url.
 * sendTcp sends over the long connection, with overloads that add a timeout, a retry count or
 * both.
 */
package com.talrelia.cknetworking.client;

import com.talrelia.cknetworking.api.BaseApiRequest;
import com.talrelia.cknetworking.api.BaseApiResponse;
import com.talrelia.cknetworking.client.crypto.Cipher;

/**
 * API calls over HTTP or over the TCP long connection (the TCP body is encrypted with the cipher).
 */
public interface ApiClient {

    /**
     * Must be set before TCP sends that need encrypted bodies. NetworkClient.setAuthInfo installs
     * a new one on each call.
     */
    void setEncryptor(Cipher encryptor);

    <T extends BaseApiResponse> void post(String url, BaseApiRequest<T> request, ResponseCallback<T> callback);

    <T extends BaseApiResponse> void postJson(String url, BaseApiRequest<T> request, ResponseCallback<T> callback);

    <T extends BaseApiResponse> void sendTcp(BaseApiRequest<T> request, ResponseCallback<T> callback);

    <T extends BaseApiResponse> void sendTcp(BaseApiRequest<T> request, ResponseCallback<T> callback, long timeout);

    <T extends BaseApiResponse> void sendTcp(BaseApiRequest<T> request, ResponseCallback<T> callback, int retryCount);

    <T extends BaseApiResponse> void sendTcp(BaseApiRequest<T> request, ResponseCallback<T> callback,
                                             long timeout, int retryCount);
}
