/*
 * Image alignment choices with integer codes; CENTER's code is RichTextDetail's default.
 */
package com.cytavel.vehicle.ui.richtextview

enum class ImageAlignType(val type: Int) {
    BOTTOM(0),
    TOP(1),
    CENTER(2);
}
