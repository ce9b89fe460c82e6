/*
 * A serializable module of config items with its app version, data version and optional sign.
 */
package com.cytavel.configcenterclient.core

import java.io.Serializable

/**
 *
 * @description module化的类
 */
data class ModuleItem(
    var moduleCode: String = "",
    var appVersion: String = "",
    var dataVersion: Int,
    var sign: String? = null,
    var data: List<ConfigItem>?//config中的 items数据
) : Serializable {
    constructor() : this("", "", 0, null, null)

    /**
     * This constructor gives an empty item list, while the no-argument constructor leaves the list
     * null.
     */
    constructor(moduleCode: String, appVersion: String, dataVersion: Int, grayVersion: Int, sign: String?) :
            this(moduleCode, appVersion, dataVersion, sign, emptyList())
}
