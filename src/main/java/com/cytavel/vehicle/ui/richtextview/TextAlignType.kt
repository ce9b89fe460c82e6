/*
 * Maps alignment names to integer codes that RichTextView compares entity alignment against.
 */
package com.cytavel.vehicle.ui.richtextview

enum class TextAlignType(val type: Int) {
    LEFT(0),
    MIDDLE(1),
    RIGHT(2)
}
