/*
 * Lists Bluetooth state, scan, scanner, connect, read, write, characteristic and cache events,
 * each with a numeric code and an optional description. RideBluetoothEventSender broadcasts these
 * events, and the two flow checks decide whether a read/write UUID is sent with an event.
 */
package com.cytavel.rm.multi.ble.event

/**
 * 蓝牙消息枚举
 */
enum class MultiRideBluetoothGlobalEvent(val code: Int, val describe: String? = null) {

    // 蓝牙状态
    STATE_ON(0x010101, "蓝牙开启"),
    STATE_OFF(0x010102, "蓝牙关闭"),

    // 扫描
    SCAN_START(0x010200, "开始扫描"),
    SCAN_STOP(0x010201, "停止扫描"),
    SCAN_FIND(0x010302, "扫描成功"),
    SCAN_TIMEOUT(0x010303, "扫描超时"),
    SCAN_FAILED(0x010304, "扫描失败"),

    // 扫描者状态
    SCANNER_ON_ATTACH(0x010405, "扫描者装载"),
    SCANNER_ON_DETACH(0x010406, "扫描者分离"),

    // 连接 0x0105**
    CONNECT_START(0x010500, "开始连接"),
    CONNECT_SUCCESS(0x010501, "连接成功"),
    CONNECT_FAILED(0x010502, "连接失败"),
    CONNECT_TIME_OUT(0x010503, "连接超时"),
    CONNECT_RETRY(0x010504, "重试连接"),
    CONNECT_RETRY_TIME_OUT(0x010505, "重试连接超时"),
    CONNECT_RETRY_SUCCESS(0x010506, "重试连接成功"),
    CONNECT_RETRY_FAILED(0x010507, "重试连接失败"),
    DISCONNECT(0x010508, "断开连接"),
    REQUEST_MTU(0x010509, "协商MTU"),

    // 读操作 0x0106**
    PRE_READ(0x010600, "准备读数据"),
    READ_SUCCESS(0x010601, "读数据成功"),
    READ_FAILED(0x010602, "读数据失败"),

    // 写操作 0x0107**
    PRE_WRITE(0x010700, "准备写数据"),
    WRITE_SUCCESS(0x010701, "写数据成功"),
    WRITE_FAILED(0x010702, "写数据失败"),
    WRITE_ING(0x010703, "写数据中"),

    // 特征值改变
    CHARACTERISTIC_CHANGED(0x010704, "特征值改变"),

    //使用已连接或二级缓存的设备
    USE_CACHE_DEVICE(0x010801, "使用已连接或二级缓存的设备连接");

    fun isReadFlow(): Boolean {
        return this == PRE_READ || this == READ_SUCCESS || this == READ_FAILED
    }

    /**
     * WRITE_ING counts as write flow too, so in-progress write events also carry the UUID.
     */
    fun isWriteFlow(): Boolean {
        return this == PRE_WRITE || this == WRITE_SUCCESS || this == WRITE_FAILED || this == WRITE_ING
    }
}
