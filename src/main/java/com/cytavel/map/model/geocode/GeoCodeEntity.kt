package com.cytavel.map.model.geocode

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 该类用于在json化 中拿到高德传来的数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GeoCodeEntity(var status: Int=0, var infoCode: String="", var info: String="", var data: GeoData? = null)
