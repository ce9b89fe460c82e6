/*
 * Declares the mutable descriptive fields of a location fix: accuracy readings, address parts,
 * building id, coordinate type, altitude, motion, AOI name, satellite count and result and GPS
 * status codes. It holds only property declarations, so each implementer decides how the values
 * are filled and kept.
 */
package com.cytavel.recommend.model

/**
 * Most values are Strings, even accuracy, altitude and bearing; only speed is a Float, and
 * satellites, conScenario and gpsAccuracyStatus are Ints.
 */
interface LocationDetails {
    /**
     * 水平精度
     */
    var horizontalAccuracy: String

    /**
     * 垂直精度
     */
    var verticalAccuracy: String

    /**
     * 精度
     */
    var accuracy: String

    /**
     * 定位详情
     */
    var locationDetail: String

    /**
     * 地址
     */
    var address: String

    /**
     * 定位描述
     */
    var description: String

    /**
     * 省份
     */
    var province: String

    /**
     * 街道名
     */
    var street: String

    /**
     * 街道门牌号
     */
    var streetNum: String

    /**
     * 建筑物id
     */
    var buildingId: String

    /**
     * 坐标类型
     */
    var coordType: String

    /**
     * 高度信息
     */
    var altitude: String

    /**
     * 速度信息
     */
    var speed: Float

    /**
     * 方向信息
     */
    var bearing: String

    /**
     * 航向
     */
    var course: String

    /**
     * AOI名称
     */
    var aoiName: String

    /**
     * 卫星数量
     */
    var satellites: Int

    /**
     * 定位结果类型
     */
    var conScenario: Int

    /**
     * GPS精度状态
     */
    var gpsAccuracyStatus: Int
}
