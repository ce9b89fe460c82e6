package com.syvoro.blelibrary;

/**
 * Status codes fall in bands: 1-3 state, 10-24 step, 30-31 error.
 */
public interface BleStatusListener {
  /**
   * 状态
   */

  /**
   * 空闲状态
   */
  int STATE_IDLE = 1;
  /**
   * 忙碌状态
   */
  int STATE_BUSY = 2;

  /**
   * 操作完成
   */
  int STATE_DONE = 3;

  /**
   * 步骤
   */

  /**
   * 扫描
   */
  int STEP_SCAN = 10;
  /**
   * 连接
   */
  int STEP_CONNECT = 11;
  /**
   * 搜索服务
   */
  int STEP_DISCOVER = 12;
  /**
   * 读
   */
  int STEP_READ = 20;
  /**
   * 写
   */
  int STEP_WRITE = 21;
  /**
   * 使能通知回调
   */
  int STEP_NOTIFY = 22;

  /**
   * 断开连接
   */
  int STEP_DISCONNECT = 23;

  /**
   * 再尝试
   */
  int STEP_RETRY = 24;

  /**
   * 错误 - 超时
   */
  int ERROR_TIMEOUT = 30;

  /**
   * 错误 - 通信失败
   */
  int ERROR_FAILED = 31;

  /**
   * 状态改变
   *
   * @param status sta | step | error | msg
   */
  void onStatusChanged(int status);

  /**
   * 状态改变带文字描述
   *
   * @param status
   * @param message
   */
  void onStatusChangedWithMessage(int status, String message);
}
