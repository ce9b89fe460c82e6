/*
 * Codes stored in ConfigItem.keyType, naming what kind of data its string keyValue holds.
 */
package com.cytavel.configcenterclient.core

/**
 * @description table 文件中的keyType
 */
object KeyType {
    const val NUMBER = "number"
    const val TYPE_2 = "2"
    const val TYPE_3 = "3"
    const val JSON_ARRAY = "JSONOArray"
    const val JSON_OBJECT = "JSONObject"
}
