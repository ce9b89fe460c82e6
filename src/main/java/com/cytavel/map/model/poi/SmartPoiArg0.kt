/*
 * Holds POI search arguments whose defaults request detailed results by keyword, starting at page
 * 1 with twenty per page and no location.
 */
package com.cytavel.map.model.poi

import com.cytavel.map.model.base.HLLatLonPoint

class SmartPoiArg0 {

  /**
   * 高德城市ID
   */
  var city = ""

  var locationCity = ""
  /**
   * 搜索类型
   * all  为 详细信息
   */
  var extensions = "all"

  /**
   * 搜索关键字类型 SEARCH_BY_KEYWORDS  SEARCH_BY_TYPES
   */
  var useType = "SEARCH_BY_KEYWORDS"

  /**
   * 搜索类型
   */
  var types = ""

  var location: HLLatLonPoint? = null

  /**
   * Page numbering starts at 1, not 0.
   */
  var page = 1

  var children = 0

  var geofenceId = ""

  /**
   * 搜索关键字
   */
  var keywords: List<String> = arrayListOf()

  var abType = "V5"

  /**
   * Results per page, used together with page.
   */
  var offset = 20
}
