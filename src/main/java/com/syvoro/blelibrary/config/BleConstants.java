/*
 * Holds the GATT service and characteristic UUIDs and the timeout lengths as shared constants. The
 * read and notify characteristics use the same UUID. Write, read and notify share one timeout
 * length, which is shorter than the default.
 */
package com.syvoro.blelibrary.config;

import java.util.UUID;

public class BleConstants {
  /**
   * 服务UUID
   */
  public static final UUID SERVICE_UUID = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");
  /**
   * 写入特征值的UUID
   */
  public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
  /**
   * 打开或者关闭监听特征值的UUID
   */
  public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
  /**
   * 读取特征值的UUID
   */
  public static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");

  /**
   * 默认超时时间
   */
  public static final long DEFAULT_TIMEOUT = 10000;

  /**
   * 写超时时长
   */
  public static final long WRITE_TIMEOUT = 3500;

  /**
   * 读超时时长
   */
  public static final long READ_TIMEOUT = 3500;

  /**
   * 设置通知回调超时时长
   */
  public static final long NOTIFY_TIMEOUT = 3500;
}
