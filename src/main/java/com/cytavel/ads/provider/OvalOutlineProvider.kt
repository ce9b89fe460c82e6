package com.cytavel.ads.provider

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

/**
 * 圆形模式，居中裁切，直径为长宽最小边
 */
class OvalOutlineProvider : ViewOutlineProvider() {
    /**
     * The rect is set from the view's full width and height, so the oval lies in view-local
     * space.
     */
    override fun getOutline(view: View, outline: Outline) {
        val rect = Rect()
        rect.set(0, 0, view.width, view.height)
        outline.setOval(rect.toSquare())
    }

    /**
     * Builds a square with its side equal to the shorter dimension, centred in the rect.
     * Example: 200x100 gives (50,0,150,100). The odd-size remainders are
     * dropped.
     */
    private fun Rect.toSquare(): Rect {
        val widthPlus = right - left
        val heightPlus = bottom - top
        val half = widthPlus / 2
        val halfHeight = heightPlus / 2
        val squareLeft: Int
        val squareTop: Int
        val squareRight: Int
        val squareBottom: Int
        if (widthPlus > heightPlus) {
            squareLeft = half - halfHeight
            squareTop = 0
            squareRight = half + halfHeight
            squareBottom = 2 * halfHeight
        } else {
            squareLeft = 0
            squareTop = halfHeight - half
            squareRight = 2 * half
            squareBottom = halfHeight + half
        }
        return Rect(squareLeft, squareTop, squareRight, squareBottom)
    }

}
