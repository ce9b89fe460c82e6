/*
 * Receives the decoded data of a successful API response.
 */
package com.cytavel.networking.http.core.callback;

public interface ApiSuccessCallback<T> extends BaseCallback {

  void onApiSuccess(T data);
}
