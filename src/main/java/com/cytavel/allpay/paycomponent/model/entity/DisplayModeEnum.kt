/*
 * Cashier display modes, each carrying its name as a string.
 */
package com.cytavel.allpay.paycomponent.model.entity

/**
 *
 * @Description 收银台显示Model
 *
 */
enum class DisplayModeEnum(val model: String) {

    /**
     * 收银台显示Model
     */
    NORMAL("NORMAL"),
    BRIEF("BRIEF")
}
