/*
 * Generic reply envelope whose code decides among three disjoint outcomes: isSuccess for 0,
 * isTokenError for the listed login-state codes, and isApiFailed for every other code. cache and
 * exception are extra flags that stay false unless set.
 */
package com.cytavel.networking.http.core;

/**
 * The platform's response envelope: a business code, a message and the typed data. Code 0 is
 * success; 101-103 (ResultCode.CODE_STATE_*) mean the login state is missing or expired, as does
 * CODE_CLIENT_ERROR, which CytaVelInterceptor answers locally to a must-login request without token.
 */
public class HiResponse<T> {

  private int code;
  private String msg;
  private T data;
  private boolean cache;
  private boolean exception;

  /**
   * The empty constructor leaves code at 0, so an unfilled instance reports isSuccess true.
   */
  public HiResponse() {
  }

  public HiResponse(int code, String msg, T data) {
    this.code = code;
    this.msg = msg;
    this.data = data;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public T getData() {
    return data;
  }

  public void setData(T data) {
    this.data = data;
  }

  public boolean getCache() {
    return cache;
  }

  public void setCache(boolean cache) {
    this.cache = cache;
  }

  public boolean isException() {
    return exception;
  }

  public void setException(boolean exception) {
    this.exception = exception;
  }

  public boolean isSuccess() {
    return code == 0;
  }

  public boolean isTokenError() {
    return code == ResultCode.CODE_STATE_101 || code == ResultCode.CODE_STATE_102
        || code == ResultCode.CODE_STATE_103 || code == ResultCode.CODE_CLIENT_ERROR;
  }

  public boolean isApiFailed() {
    // For example, code 0 gives success only, and a code equal to CODE_STATE_102 gives token error
    // only. Any other code gives API failed.
    return !isSuccess() && !isTokenError();
  }
}
