/*
 * One config entry whose value is always stored as a string and converted when read. moduleCode
 * and keyValueMd5 are declared in the body, so data-class equals, hashCode, copy and toString
 * ignore them.
 */
package com.cytavel.configcenterclient.core

import com.cytavel.configcenterclient.ConfigCenterManager
import java.io.Serializable

/**
 * @description 缓存对象项
 */
data class ConfigItem(
    var keyCode: String,
    /**
     * [KeyType.NUMBER],[KeyType.TYPE_2],[KeyType.TYPE_3]
     */
    var keyType: String,
    /**
     * 统一表示为字符串
     */
    var keyValue: String,
    /**
     * [ActionType.UPDATE],[ActionType.DELETE],[ActionType.INSERT]
     */
    var actionCode: String,
    var grayVersion: Int
) : Serializable {

    /**
     * Builds an item with empty strings and a grayVersion of 0.
     */
    constructor() : this("", "", "", "", 0)

    var moduleCode: String = ""

    var keyValueMd5: String? = null


    /**
     * Throws NumberFormatException when keyValue is not numeric, for example "abc".
     */
    fun valueAsNumber(): Double {
        return keyValue.toDouble()
    }

    /**
     * Only a case-insensitive "true" gives true; any other text gives false.
     */
    fun valueAsBool(): Boolean {
        return keyValue.toBoolean()
    }

    fun valueAsString(): String? {
        return keyValue
    }
}
