/*
 * Turns a stream of HiResponse values into separate success, failure and login-expired callbacks.
 * Each event first goes to an optional wrapped BaseCallback, but only through the callback
 * interfaces it implements, and then to this subscriber's own overridable hooks. Stream errors
 * become failure callbacks with a local error code, so server and transport failures share one
 * path.
 */
package com.cytavel.networking.http.core.callback;

import com.cytavel.networking.http.core.HiResponse;
import com.cytavel.networking.http.core.ResultCode;
import com.cytavel.networking.http.exception.DataErrorException;
import com.cytavel.networking.http.exception.HttpErrorCodeException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * 对成功失败进行区分回调
 */
public abstract class ApiCallbackSubscriber<T> implements ApiFailedCallback,
    ApiSuccessCallback<T>,
    LoginExpiredCallback, Observer<HiResponse<T>> {

  /**
   * Optional outside listener; may be null, and receives an event only if it implements the
   * matching callback interface.
   */
  private BaseCallback callback;

  public ApiCallbackSubscriber() {
    this(null);
  }

  public ApiCallbackSubscriber(BaseCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onSubscribe(Disposable d) {
    //do nothing
  }

  @Override
  public final void onNext(HiResponse<T> baseResponse) {
    // Success is checked before token error, so a response flagged as both counts as success;
    // anything else goes to the failure path with the server's code, message and data.
    if (baseResponse.isSuccess()) {
      innerOnApiSuccess(baseResponse.getData(), baseResponse);
    } else if (baseResponse.isTokenError()) {
      innerNotLoginOrTokenInvalid();
    } else {
      innerOnApiFailed(baseResponse.getCode(), baseResponse.getMsg(),
          baseResponse.getData());
    }
  }

  @Override
  public final void onError(Throwable throwable) {
    // Builds a throwaway response only to pick a code; for example, an IOException from a dropped
    // connection ends as onApiFailed(-10001, "", null).
    HiResponse<T> baseResponse = new HiResponse<T>();
    if (throwable instanceof DataErrorException) {
      baseResponse.setCode(ResultCode.CODE_DATA_ERROR);
    } else if (throwable instanceof HttpException
        || throwable instanceof IOException
        || throwable instanceof HttpErrorCodeException) {
      baseResponse.setCode(ResultCode.CODE_NETWORK_ERROR);
    } else {
      baseResponse.setCode(ResultCode.CODE_OTHER_ERROR);
    }
    baseResponse.setException(true);
    innerOnApiFailed(baseResponse.getCode(), "", null);
  }

  @Override
  public void onComplete() {

  }

  public void innerNotLoginOrTokenInvalid() {
    callBackNotLoginOrTokenInvalid();
    notLoginOrTokenInvalid();
  }

  public void callBackNotLoginOrTokenInvalid() {
    if (callback != null) {
      if (callback instanceof LoginExpiredCallback) {
        ((LoginExpiredCallback) callback).notLoginOrTokenInvalid();
      }
    }
  }

  @Override
  public void notLoginOrTokenInvalid() {

  }


  private void innerOnApiSuccess(T data, HiResponse<T> bean) {
    // The wrapped callback hears first, then the data-only hook, then the hook that sees the whole
    // response.
    callbackOnApiSuccess(data);
    onApiSuccess(data);
    onApiSuccess(bean);
  }

  public void callbackOnApiSuccess(T data) {
    if (callback != null) {
      if (callback instanceof ApiSuccessCallback) {
        ((ApiSuccessCallback<T>) callback).onApiSuccess(data);
      }
    }
  }

  @Override
  public void onApiSuccess(T data) {

  }

  public void onApiSuccess(HiResponse<T> data) {

  }

  private void innerOnApiFailed(int errorCode, String msg, T data) {
    callbackOnApiFailed(errorCode, msg);
    onApiFailed(errorCode, msg, data);
  }

  public void callbackOnApiFailed(int errorCode, String msg) {
    if (callback != null) {
      if (callback instanceof ApiFailedCallback) {
        ((ApiFailedCallback) callback).onApiFailed(errorCode, msg);
      }
    }
  }

  @Override
  public void onApiFailed(int errorCode, String msg) {

  }

  /**
   * Defaults to the two-argument form, so subclasses may override either one.
   */
  public void onApiFailed(int errorCode, String msg, T data) {
    onApiFailed(errorCode, msg);
  }
}
