/*
 * Open base holding a trip's identity fields for the track models, extended by TrackExtras and
 * held by TrackBaseResult; plateNumber is the only nullable field, and format defaults to FIT.
 */
package com.cytavel.map.model.track

open class TrackBase {

    /**
     * 司机行程唯一id
     */
    var tripId: String = ""

    /**
     * 司机唯一id
     */
    var driverId: String = ""

    /**
     * 订单id
     */
    var orderId: String = ""

    /**
     * 车牌号
     */
    var plateNumber: String? = ""

    /**
     * 城市码
     */
    var cityCode: String = ""

    /**
     * 轨迹上报格式，默认FIT
     */
    var format: String = "FIT"
}
