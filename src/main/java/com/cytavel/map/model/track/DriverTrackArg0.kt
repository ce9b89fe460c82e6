/*
 * Order identifiers for a driver track request; the ids default to empty strings, and only
 * orderType defaults to null.
 */
package com.cytavel.map.model.track

data class DriverTrackArg0(
    // 司机订单id
    var driverOrderId: String = "",
    // 乘客订单id
    var passengerOrderId: String = "",
    // 原司机订单id
    var originDriverOrderId: String = "",
    // 原乘客订单id
    var originPassengerOrderId: String = "",
    // 订单类型
    var orderType: String? = null,
)
