/*
 * Tags each way a snap point is obtained with a fixed Int from 1 to 4.
 */
package com.cytavel.recommend.model

enum class StickSource(val value: Int) {
    //搜索获取吸附点
    SELECT_POI(1),

    //拖动地图获取吸附点
    USER_DRAG(2),

    //定位成功获取吸附点
    LOCATION(3),

    //点击地图上附近车辆，获取吸附点
    SPOT_CLICK(4),
}
