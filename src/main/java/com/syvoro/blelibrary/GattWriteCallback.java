package com.syvoro.blelibrary;

import android.bluetooth.BluetoothGatt;

/**
 * 远程发送指令回调
 */
public interface GattWriteCallback {
  /**
   * 输出远程发送指令的结果
   */
  void onWriteResult(BluetoothGatt gatt, int status, int find);
}
