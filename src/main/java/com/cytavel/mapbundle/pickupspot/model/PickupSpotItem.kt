package com.cytavel.mapbundle.pickupspot.model

/**
 * 位置点落脚点 item
 */
class PickupSpotItem {
  var title = "" // 名称
  var address = "" // 地址
  /**
   * Coordinates are stored as strings made with Double.toString.
   */
  var longitude = "" // 经度，String
  var latitude = "" // 纬度，String
}
