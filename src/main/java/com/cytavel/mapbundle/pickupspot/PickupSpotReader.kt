package com.cytavel.mapbundle.pickupspot

import com.amap.pickupspot.RecommendSpot
import com.amap.pickupspot.RecommendSpotManager
import com.cytavel.mapbundle.pickupspot.model.PickupSpotItem

/**
 * 位置推荐点读取工具：
 * 1. 从 com.amap.pickupspot.RecommendSpotManager 内部集合中读取推荐点
 * 2. 转换为 PickupSpotItem
 */
object PickupSpotReader {

  /**
   * 从 com.amap.pickupspot.RecommendSpotManager 内部反射读取推荐点列表
   */
  @Suppress("UNCHECKED_CAST")
  fun readSpotList(manager: RecommendSpotManager?): List<RecommendSpot>? {
    return try {
      // The list is read by reflection from the private field "spots", so renaming that field makes
      // this return null.
      val field = RecommendSpotManager::class.java.getDeclaredField("spots")
      field.isAccessible = true
      if (manager != null) {
        val obj = field.get(manager)
        // The cast to List<RecommendSpot> is unchecked; a list holding other types fails later, inside
        // toSpotItems.
        if (obj is List<*>) obj as? List<RecommendSpot> else null
      } else null
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /**
   * 将推荐点列表转换为 PickupSpotItem 列表
   */
  fun toSpotItems(manager: RecommendSpotManager?): List<PickupSpotItem> {
    // Returns an empty list, never null, when the reflected list is missing or unreadable.
    val list = mutableListOf<PickupSpotItem>()
    readSpotList(manager)?.forEach { spot ->
      val recommendSpotInfo = spot.spotInfo
      val pickupSpotItem = PickupSpotItem().apply {
        // The recommended spot gives no address, so it is left empty.
        address = ""
        title = recommendSpotInfo.title
        latitude = recommendSpotInfo.location.latitude.toString()
        longitude = recommendSpotInfo.location.longitude.toString()
      }
      list.add(pickupSpotItem)
    }
    return list
  }
}
