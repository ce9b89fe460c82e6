package com.cytavel.mapbundle

import java.io.Serializable

/**
 * 高度传感器数据
 */
data class DeviceSensorHeightModel(var v:String="",var t:String="",var acc:String="-1"): Serializable
