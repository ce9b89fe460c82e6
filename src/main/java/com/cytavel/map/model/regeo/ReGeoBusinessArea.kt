package com.cytavel.map.model.regeo

/**
 * 逆地理编码中的商圈信息
 */
data class ReGeoBusinessArea(
    /**商圈名称*/
    var businessArea: String = "",
    /**中心点的位置*/
    var location: String = "",
    /**名称*/
    var name: String = "",
    /**商圈所在区域的id*/
    var id: String = ""
)
