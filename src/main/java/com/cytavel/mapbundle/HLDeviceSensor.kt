package com.cytavel.mapbundle

import java.io.Serializable

/**
 *手机传感器数据
 */
data class HLDeviceSensor(
    var gravity: DeviceSensorModel? = null, //重力传感器
    var rotation: DeviceSensorModel? = null, //方向传感器
    var acceleration: DeviceSensorModel? = null, //加速度计
    var magentic: DeviceSensorModel? = null,   //地磁仪
    var rAltitude: DeviceSensorHeightModel? = null, //相对高度
    var mH: DeviceSensorHeightModel? = null, //绝对高度
    var tH: DeviceSensorHeightModel? = null //真实高度

) : Serializable
