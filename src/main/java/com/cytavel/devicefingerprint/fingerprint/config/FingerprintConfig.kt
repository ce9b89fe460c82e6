/*
 * Shared constants: log tag, unknown-value placeholder and library version string.
 */
package com.cytavel.devicefingerprint.fingerprint.config

/** 设备指纹库配置常量 */
object FingerprintConfig {

    const val TAG = "Device_Info"

    const val UNKNOWN_VALUE = "\$unknown"

    const val VERSION = "0.2.1"
}
