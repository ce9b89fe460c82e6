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
     * getGlobalVisibleRect gives screen coordinates, but toSquare uses only the width and height,
     * so the oval lies in view-local space.
     */
    override fun getOutline(view: View, outline: Outline) {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        outline.setOval(rect.toSquare())
    }

    /**
     * Builds a square with its side equal to the shorter dimension, centred horizontally and
     * pinned to the top. Example: 200x100 gives (50,0,150,100). The odd-size remainders are
     * dropped.
     */
    private fun Rect.toSquare(): Rect {
        val widthPlus = right - left
        val heightPlus = bottom - top
        val half = widthPlus / 2
        val halfHeight = heightPlus / 2
        val squareLeft: Int
        val squareTop = 0
        val squareRight: Int
        val squareBottom: Int
        if (widthPlus > heightPlus) {
            squareLeft = half - halfHeight
            squareRight = half + halfHeight
            squareBottom = 2 * halfHeight
        } else {
            squareLeft = halfHeight - half
            squareRight = halfHeight + half
            squareBottom = 2 * half
        }
        return Rect(squareLeft, squareTop, squareRight, squareBottom)
    }

}
