/*
 * Extends the TrackBase identity fields with vehicle type, a start and end time, a remark and
 * request fields; TrackExtrasResult carries it as trackInfo.
 */
package com.cytavel.map.model.track

class TrackExtras : TrackBase() {

    /**
     * 车辆类型
     */
    var vehicleType: String = ""

    /**
     * 开始时间
     */
    var startTime: String = ""

    /**
     * 结束时间
     */
    var endTime: String = ""

    /**
     * 备注
     */
    var remark: String = ""

    /**
     * This is the only nullable field the class adds; the other fields it adds default to empty
     * strings.
     */
    var orderType: String? = null
    var appKey: String = ""
    var source: String = ""
}
