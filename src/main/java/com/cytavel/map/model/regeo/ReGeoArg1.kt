/*
 * Data holder for four mutable request strings, each defaulting to an empty string.
 */
package com.cytavel.map.model.regeo

data class ReGeoArg1(

    /**请求时间*/
    var timestamp: String = "",
    /**约定的渠道参数*/
    var appKey: String = "",
    /**request参数*/
    var src: String = "",
    /**请求地图的签名*/
    var signature: String = ""
)
