package com.cytavel.fmap.protocol.map

/**
 * 地图 source id
 */
enum class FMap_Source(name: String) {
    /**
     * 内部定义：地图标识
     */
    HB_F_MAP_GMAP("HB_F_MAP_GMAP"),
    /**
     * 内部定义：高德地图标识
     */
    HB_F_MAP_AMAP("HB_F_MAP_AMAP"),
}
