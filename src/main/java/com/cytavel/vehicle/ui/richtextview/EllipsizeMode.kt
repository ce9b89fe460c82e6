/*
 * Four ellipsis placements, each paired with a fixed integer type code.
 */
package com.cytavel.vehicle.ui.richtextview

enum class EllipsizeMode(val type: Int) {
    MARQUEE(0),
    START(1),
    MIDDLE(2),
    END(3)
}
