/*
 * Shared timing constants for the connection layer, mostly in milliseconds, with the longer values
 * written as seconds times 1000. For example, the session timeout works out to 4 * 60000 + 30000 =
 * 270000 ms, and the idle timeout to 60000 ms.
 */
package com.talrelia.cknetworking.constant;

/**
 * 超时配置
 */

public class TimeoutConfig {

  /** 连接超时，单位 ms */
  public static final int CONNECT_TIMEOUT = 5000;

  /**  读写超时  */
  public static final int READ_TIMEOUT = 4000;
  public static final int WRITE_TIMEOUT = 10000;

  /**  Ping 的间隔  */
  public static final long PING_INTERVAL = 5 * 1000;

  /**  最小重连次数  */
  public static final int MIN_RETRY_COUNT = 1;

  /**  重连次数  */
  public static final int MAX_RETRY_COUNT = 3;

  /**  重连时间间隔  */
  public static final long RETRY_BACKOFF = 2 * 1000;

  /**  心跳间隔  */
  public static final long HEARTBEAT_INTERVAL = 10 * 1000;

  /**  响应超时间隔  */
  public static final long RESPONSE_TIMEOUT = 30 * 1000;

  /**  空闲超时时间  */
  public static final long IDLE_TIMEOUT = 1 * 60 * 1000;

  /**  系统会话过期时间  */
  public static final long SESSION_TIMEOUT = 4 * 60 * 1000 + 30 * 1000;

  /**  重连延时  */
  public static final long RECONNECT_DELAY = 10 * 1000;

  public static final int NO_FLAGS = 0;

}
