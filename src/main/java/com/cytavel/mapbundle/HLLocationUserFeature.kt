package com.cytavel.mapbundle

import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 定位特征、传感器数据上报model
 */
data class HLLocationUserFeature (var locFeature : CopyOnWriteArrayList<LocationFeature>? = null,
                                  var deviceSensor : CopyOnWriteArrayList<HLDeviceSensor>? = null,
                                  var platform : String =  "A",
                                  var version: String = "1.0" ) : Serializable
