/*
 * Extension functions that write one numbered attribute pair into a string map. Each setAttributeN
 * stores the key under "attributeTypeN" and the value under "attributeValueN", for slots 1 to 8; a
 * null or omitted value is stored as an empty string.
 */
package com.cytavel.allpay.utils

/**
 * Calling the same slot twice overwrites both entries of that slot. The other seven functions
 * differ only in the numeric suffix, so callers choose distinct slots to keep several pairs side
 * by side.
 */
fun HashMap<String, String>.setAttribute1(key: String, value: String? = "") {
    this["attributeType1"] = key
    this["attributeValue1"] = value ?: ""
}

fun HashMap<String, String>.setAttribute2(key: String, value: String? = "") {
    this["attributeType2"] = key
    this["attributeValue2"] = value ?: ""
}

fun HashMap<String, String>.setAttribute3(key: String, value: String? = "") {
    this["attributeType3"] = key
    this["attributeValue3"] = value ?: ""
}

fun HashMap<String, String>.setAttribute4(key: String, value: String? = "") {
    this["attributeType4"] = key
    this["attributeValue4"] = value ?: ""
}

fun HashMap<String, String>.setAttribute5(key: String, value: String? = "") {
    this["attributeType5"] = key
    this["attributeValue5"] = value ?: ""
}

fun HashMap<String, String>.setAttribute6(key: String, value: String? = "") {
    this["attributeType6"] = key
    this["attributeValue6"] = value ?: ""
}

fun HashMap<String, String>.setAttribute7(key: String, value: String? = "") {
    this["attributeType7"] = key
    this["attributeValue7"] = value ?: ""
}

fun HashMap<String, String>.setAttribute8(key: String, value: String? = "") {
    this["attributeType8"] = key
    this["attributeValue8"] = value ?: ""
}
