package com.cytavel.mapbundle.datasource

import java.io.Serializable

/**
 * 定位数据源，实现 Serializable接口
 */
data class HLLocationDataSource (
  var lat: Double = 0.0, //纬度
  var lon: Double = 0.0, //经度
  var times: Long = 0, //定位时间戳
  var h_acc: Float = 0f, //定位精度
  var g_acc: Double = 0.0, //GPS精度
  var loc_type: Int = 0 //定位类型
) : Serializable
