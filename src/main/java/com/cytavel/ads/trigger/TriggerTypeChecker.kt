/*
 * Maps trigger type codes to slot kinds; both checks accept exactly 5 and 6, and null gives false.
 */
package com.cytavel.ads.trigger

/**
 * TriggerType判断工具对象
 */
object TriggerTypeChecker {

    fun isSensorSlot(sensorType: Int?): Boolean =
        sensorType?.let { it == 5 || it == 6 } ?: false

    fun isShakeSlot(sensorType: Int?): Boolean = sensorType?.let { it == 5 || it == 6 } ?: false
}
