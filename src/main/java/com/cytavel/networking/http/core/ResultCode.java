/*
 * Result codes for API callbacks: negative values describe local failures, such as the data,
 * network and other errors ApiCallbackSubscriber reports.
 */
package com.cytavel.networking.http.core;

public class ResultCode {

  /**
   * HTTP 或 IO 异常
   **/
  public static final int CODE_NETWORK_ERROR = -10001;
  /**
   * 数据有误
   */
  public static final int CODE_DATA_ERROR = -10002;
  public static final int CODE_CLIENT_ERROR = -10003;
  public static final int CODE_CANCELED = -2;
  /**
   * 其他错误
   */
  public static final int CODE_OTHER_ERROR = -999999;
  /**
   * Same value as CODE_OTHER_ERROR, so a code alone cannot tell the two apart.
   */
  public static final int CODE_UNKNOWN_ERROR = -999999;

  public static final int CODE_STATE_101 = 101;
  public static final int CODE_STATE_102 = 102;
  public static final int CODE_STATE_103 = 103;
  public static final int CODE_STATE_102_ALT = 102;
}
