/*
 * Int constants for the edge that a float window snaps to, with an IntDef annotation that limits
 * FloatConfig.direction to them. With NONE the window keeps its x position.
 */
package com.cytavel.vehicle.ui.floatwindow

import androidx.annotation.IntDef

class SlideDirection {
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        LEFT,
        TOP,
        RIGHT,
        NONE
    )
    annotation class Direction

    companion object {
        const val LEFT = 0
        const val TOP = 1
        const val RIGHT = 2
        const val NONE = 3
    }
}
