/*
 * Gives the view a rounded-rectangle outline of the given radius, grown by padding pixels on every
 * side.
 */
package com.cytavel.ads.provider

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class RoundRectOutlineProvider(var radius: Float, var padding: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {

        outline.setRoundRect(Rect(
            -padding, -padding, view.width+padding, view.height+padding
        ), radius)
    }
}
