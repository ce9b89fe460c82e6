package com.cytavel.magiccube.widget.wheelview.view

/** The wheels of the date picker; DividerType is how the lines around the selected row are drawn. */
object WheelView {
    enum class DividerType { FILL, WRAP, CIRCLE }
}
