/*
 * String codes for the change action carried in ConfigItem.actionCode.
 */
package com.cytavel.configcenterclient.core

/**
 * @description 更改的动作
 */
object ActionType {
    const val UPDATE = "update"
    const val DELETE = "delete"
    const val INSERT = "insert"
}
