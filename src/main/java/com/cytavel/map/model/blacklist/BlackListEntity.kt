/*
 * Response envelope whose data may be null; Jackson skips unknown JSON properties.
 */
package com.cytavel.map.model.blacklist

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class BlackListEntity(
    var status: Int = 0,
    var infoCode: Int = 0,
    var info: String = "",
    var data: BlackListData? = null
)
