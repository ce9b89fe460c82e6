package com.cytavel.map.model.regeo

/**
 * 逆地理编码中的楼宇信息
 */
data class ReGeoBuilding(
    /**楼宇名称*/
    var name: String = "",
    /**楼宇信息分类*/
    var type: String = ""
)
