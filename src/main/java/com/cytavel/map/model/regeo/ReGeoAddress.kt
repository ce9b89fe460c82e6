package com.cytavel.map.model.regeo

import java.util.ArrayList

/**
 * 逆地理编码的地址元素
 */
data class ReGeoAddress(
    /**地址所在国*/
    val country: String = "",
    /**地址所在的省/直辖市 例如"浙江省"*/
    var province: String = "",
    /**地址所在的城市 例如"杭州市" */
    var city: String = "",
    /**地址所在的区 例如"拱墅区"*/
    var district: String = "",
    /**地址所在乡镇街道*/
    val townShip: String = "",
    /**城市编码*/
    var cityCode: String = "",
    /**地区编码*/
    var adCode: String = "",
    /**乡镇街道编码*/
    var townCode: String = "",
    /**街区*/
    var neighborhood: ReGeoNeighborhood? = null,
    /**楼宇信息*/
    var building: ReGeoBuilding? = null,
    /**门牌信息*/
    var streetNumber: ReGeoStreetNumber? = null,
    /**附近商圈信息*/
    var businessAreas: ArrayList<ReGeoBusinessArea> = ArrayList()
)
