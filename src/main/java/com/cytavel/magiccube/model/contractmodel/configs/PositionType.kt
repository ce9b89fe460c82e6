/*
 * Names the two accepted position strings and checks a value against them by exact, case-sensitive
 * match; null is rejected.
 */
package com.cytavel.magiccube.model.contractmodel.configs

object PositionType {
    const val RELATIVE = "relative"
    const val ABSOLUTE = "absolute"

    fun isValid(type: String?): Boolean {
        if (type == null) return false
        return type == RELATIVE || type == ABSOLUTE
    }
}
