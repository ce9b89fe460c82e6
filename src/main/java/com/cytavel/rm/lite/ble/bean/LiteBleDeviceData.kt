package com.cytavel.rm.lite.ble.bean

/**
 * @descrption 蓝牙设备 总数据类
 */
data class LiteBleDeviceData(
    var name: String? = null,
    var deviceId: String? = null,
    var RSSI: Int? = -1,
    var localName: String? = null,
    // 广播包数据
    var advertisData: ArrayList<Int>? = null,
    var advertisServiceUUIDs: ArrayList<String>? = null
)
