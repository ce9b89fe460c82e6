/*
 * Holds the parameters of a POI search with a default for each field, so copy and equality cover
 * all of them.
 */
package com.cytavel.map.model.poi

/**
 * Every field but geofenceId is var, so geofenceId can only be set at construction or through
 * copy.
 */
data class HLUbtPoiParams(
  /**
   * 搜索类型
   */
  var searchType: String = "",
  /**
   * 关键字
   */
  var keyWord: String = "",
  /**
   * 使用类型
   */
  var useType: String = "",
  /**
   * 围栏ID
   */
  val geofenceId: String = "",
  /**
   * 城市编码
   */
  var cityCode: String = "",
  /**
   * 每页poi数量
   */
  var pageSize: Int = 0,
  /**
   * 是否只在城市内搜索
   */
  var cityLimit: Boolean = false,
  /**
   * 纬度
   */
  var latitude: Double = 0.0,
  /**
   * 经度
   */
  var longitude: Double = 0.0,
  /**
   * 是否需要子poi信息
   */
  var requireSubPoi: Boolean = false,
  /**
   * 是否按距离排序 true：按distance参数进行排序。false：按默认方式排序，即综合分数排序（按照与中心点距离与文本相关度综合排序）
   */
  var isDistanceSort: Boolean = false
)
