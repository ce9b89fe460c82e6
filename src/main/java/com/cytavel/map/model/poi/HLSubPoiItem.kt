/*
 * Copies a map SDK sub-POI into a local model through the companion converter, which returns null
 * for null input. Several fields take the same source value, so after conversion sname and subName
 * match, address and snippet match, and type and subTypeDes match.
 */
package com.cytavel.map.model.poi

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.SubPoiItem

/**
 * 子POI model
 */
class HLSubPoiItem {

  /**
   * 纬度
   */
  var latitude = 0.0
  /**
   * 经度
   */
  var longitude = 0.0

  /**
   * 距关联POI的距离
   */
  var distance = -1

  /**
   * 名称
   */
  var name = ""

  /**
   * 副名称
   */
  var sname = ""

  /**
   * 地址
   */
  var address = ""

  /**
   * 标识
   */
  var poiID = ""

  /**
   * 类型，取自子兴趣点的类型描述信息
   */
  var type = ""

  /**
   * 子兴趣点的名称
   */
  var subName = ""

  /**
   * 详细地址
   */
  var snippet = ""

  /**
   * 子兴趣点的类型描述信息  如：”出口“ 等
   */
  var subTypeDes = ""

  companion object {
    fun convertAMapData(subPoi: SubPoiItem?): HLSubPoiItem? {
      if (subPoi == null) return null
      val item = HLSubPoiItem()
      item.distance = subPoi.distance
      item.name = subPoi.title
      item.sname = subPoi.subName
      item.address = subPoi.snippet
      // A missing point leaves both coordinates at 0.0 instead of failing.
      item.longitude = subPoi.latLonPoint?.longitude ?: 0.0
      item.latitude = subPoi.latLonPoint?.latitude ?: 0.0
      item.poiID = subPoi.poiId
      item.type = subPoi.subTypeDes
      item.subName = subPoi.subName
      item.snippet = subPoi.snippet
      item.subTypeDes = subPoi.subTypeDes
      return item
    }
  }

}
