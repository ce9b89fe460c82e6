package com.cytavel.map.model.aoi

/**
 * Every field defaults to an empty string, empty list or false, so a missing value reads as empty
 * rather than null; callers check for empty strings, not null.
 */
data class AoiInfo(
//    兴趣面的id
    var id: String = "",
//    兴趣面的类型
    var type: String = "",
//    兴趣面的名字
    var name: String = "",
//    兴趣面所在的城市名称
    var cityName: String = "",
//    兴趣面所在城市的cityCode
    var cityCode: String = "",
//    兴趣面所在地的countyAdCode
    var countyAdCode: String = "",
//    兴趣面所在地的countyAdName
    var countyAdName: String = "",
//    兴趣面的地址
    var address: String = "",
//    兴趣面的shape
    var shape: String = "",
//    兴趣面的楼层
    var storeys: ArrayList<String> = ArrayList(),
//    兴趣面触发的事件
    var eventTrigger: String = "",
//    兴趣面的显示名字
    var showName: String = "",
//    兴趣面的类型
    var newType: String = "",
//    兴趣面是否需要卡片
    var needCard: Boolean = false,
//    兴趣面的推荐点
    var storeyRecommendPoints: ArrayList<AoiRecommendPoint> = ArrayList(),
)
