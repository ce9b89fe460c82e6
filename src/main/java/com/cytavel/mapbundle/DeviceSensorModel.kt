package com.cytavel.mapbundle

import java.io.Serializable

/**
 * 三轴传感器数据
 */
data class DeviceSensorModel(var x:String="",var y:String="",var z:String="",
                             var acc:String="-1",var t:String=""): Serializable
