/*
 * Switches a view between outline clips. Each clip method turns on clipToOutline and installs a
 * provider. disableClip turns clipping off but leaves the last provider in place.
 */
package com.cytavel.ads.provider

import android.view.View

class ViewClipper(var view: View) {
    fun clipToRoundRect(radius: Float, padding: Int = 0) {
        view.clipToOutline = true
        view.outlineProvider = RoundRectOutlineProvider(radius, padding)
    }

    fun clipToFoldedCorner(offset: Float, padding: Int = 0) {
        view.clipToOutline = true
        view.outlineProvider = FoldedCornerOutlineProvider(offset, padding)
    }

    fun clipToOval() {
        view.clipToOutline = true
        view.outlineProvider = OvalOutlineProvider()
    }

    fun disableClip() {
        view.clipToOutline = false
    }
}
