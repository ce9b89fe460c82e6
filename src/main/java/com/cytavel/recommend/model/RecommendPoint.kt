package com.cytavel.recommend.model

/**
 * 一个通用的点位信息
 */
interface RecommendPoint {
    /**
     * 地图上的经度
     */
    var mapLon: Double

    /**
     * 地图上的纬度
     */
    var mapLat: Double

    /**
     * gps 经度
     */
    var lon: Double

    /**
     * gps 纬度
     */
    var lat: Double

    /**
     *	长地址
     */
    var longAddr: String

    /**
     *	短地址
     */
    var shortAddr: String

    /**
     *	城市编码
     */
    var cityCode: String

    /**
     *	城市名称
     */
    var cityName: String

    /**
     *	行政区级编码
     */
    var adCode: String

    /**
     *	行政区级名称
     */
    var adName: String

    /**
     * poi_id
     */
    var poiId: String

    /**
     * This is the only nullable field in the interface, so every reader must handle null.
     */
    var poiType: String?

    /**
     * 是否推荐
     */
    var recommend: Boolean

    /**
     * 非运营设置时候的准确位置名称
     */
    var originalShortAddr: String
}
