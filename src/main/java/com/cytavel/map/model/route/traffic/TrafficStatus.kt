package com.cytavel.map.model.route.traffic

/**
 * The status code is stored as an Int, from 0 for unknown up to 4 for the heaviest jam.
 */
enum class TrafficStatus(val status: Int) {//路况状态
    NONE(0),//未知
    SMOOTH(1),//畅通
    SLOW(2),//缓慢
    JAM(3),
    VERY_JAM(4)
}
