/*
 * Defines the Bluetooth lifecycle events broadcast by the BLE layer, each pairing an integer code
 * with a Chinese description. The events cover adapter state, scanning, scanner attach and detach,
 * connection and retries, MTU negotiation, reads, writes, characteristic changes, cached-device
 * use and bonding. Every code shares the 0x0001 prefix, and the next byte groups codes by stage,
 * for example 0x000106xx for reads and 0x000107xx for writes. RideBluetoothEventSender.post uses
 * the two flow checks below to decide whether a read/write UUID goes into the broadcast.
 */
package com.cytavel.rm.lite.ble.event

/**
 * describe defaults to null, but every constant here supplies one.
 */
enum class LiteRideBluetoothGlobalEvent(val code: Int, val describe: String? = null) {

    /**
     * 蓝牙开启
     */
    STATE_ON(0x00010101, "蓝牙开启"),

    /**
     * 蓝牙关闭
     */
    STATE_OFF(0x00010102, "蓝牙关闭"),

    /**
     * 开始扫描
     */
    SCAN_START(0x00010200, "开始扫描"),

    /**
     * 停止扫描
     */
    SCAN_STOP(0x00010201, "停止扫描"),

    /**
     * 扫描成功
     */
    SCAN_FIND(0x00010302, "扫描成功"),

    /**
     * 扫描超时
     */
    SCAN_TIMEOUT(0x00010303, "扫描超时"),

    /**
     * 扫描失败
     */
    SCAN_FAILED(0x00010304, "扫描失败"),

    /**
     * 扫描者装载
     */
    SCANNER_ON_ATTACH(0x00010405, "扫描者装载"),

    /**
     * 扫描者分离
     */
    SCANNER_ON_DETACH(0x00010406, "扫描者分离"),

    /**
     * 开始连接
     */
    CONNECT_START(0x00010500, "开始连接"),

    /**
     * 连接成功
     */
    CONNECT_SUCCESS(0x00010501, "连接成功"),

    /**
     * 连接失败
     */
    CONNECT_FAILED(0x00010502, "连接失败"),

    /**
     * 连接超时
     */
    CONNECT_TIME_OUT(0x00010503, "连接超时"),

    /**
     * 重试连接
     */
    CONNECT_RETRY(0x00010504, "重试连接"),

    /**
     * 重试连接超时
     */
    CONNECT_RETRY_TIME_OUT(0x00010505, "重试连接超时"),

    /**
     * 重试连接成功
     */
    CONNECT_RETRY_SUCCESS(0x00010506, "重试连接成功"),

    /**
     * 重试连接失败
     */
    CONNECT_RETRY_FAILED(0x00010507, "重试连接失败"),

    /**
     * 断开连接
     */
    DISCONNECT(0x00010508, "断开连接"),

    /**
     * 协商MTU
     */
    REQUEST_MTU(0x00010509, "协商MTU"),

    /**
     * 准备读数据
     */
    PRE_READ(0x00010600, "准备读数据"),

    /**
     * 读数据成功
     */
    READ_SUCCESS(0x00010601, "读数据成功"),

    /**
     * 读数据失败
     */
    READ_FAILED(0x00010602, "读数据失败"),

    /**
     * 准备写数据
     */
    PRE_WRITE(0x00010700, "准备写数据"),

    /**
     * 写数据成功
     */
    WRITE_SUCCESS(0x00010701, "写数据成功"),

    /**
     * 写数据失败
     */
    WRITE_FAILED(0x00010702, "写数据失败"),

    /**
     * 写数据中
     */
    WRITE_ING(0x00010703, "写数据中"),

    /**
     * 特征值改变
     */
    CHARACTERISTIC_CHANGED(0x00010704, "特征值改变"),

    /**
     * 使用已连接或二级缓存的设备连接
     */
    USE_CACHE_DEVICE(0x00010801, "使用已连接或二级缓存的设备连接"),

    /**
     * 绑定成功
     */
    BOND_SUCCESS(0x00010901, "绑定成功"),

    /**
     * 绑定失败
     */
    BOND_FAILED(0x00010902, "绑定失败");


    /**
     * This is the read half of the test in RideBluetoothEventSender.post that decides whether the
     * rwUuid extra is attached.
     */
    fun isReadFlow(): Boolean {
        return PRE_READ == this || READ_SUCCESS == this || READ_FAILED == this
    }

    /**
     * WRITE_ING counts as a write event, but CHARACTERISTIC_CHANGED does not, despite its
     * 0x000107xx code, so broadcasts of that event never carry the rwUuid extra.
     */
    fun isWriteFlow(): Boolean {
        return PRE_WRITE == this || WRITE_SUCCESS == this || WRITE_FAILED == this || WRITE_ING == this
    }

}
