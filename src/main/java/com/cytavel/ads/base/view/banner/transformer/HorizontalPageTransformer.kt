/*
 * Scales ViewPager pages between full size at the centre and minScale at one page away. Each side
 * sets its pivot so the page shrinks toward the edge next to the current page. The pivot is placed
 * at mid-height and mid-width first, the scale is applied, and then pivotX is set to its final
 * value.
 */
package com.cytavel.ads.base.view.banner.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 *
 * 左右のページを縮小しながら切り替えるPageTransformer
 * minScale は画面外ページの縮小率
 *
 */

class HorizontalPageTransformer(private val minScale: Float = 1.0f) : ViewPager.PageTransformer {

    companion object {
        // 軸
        private val DEFAULT_PIVOT = 0.5f
    }

    /**
     * Every position at or below zero goes to transformLeft, including pages further left than -1.
     * Only pages beyond 1 get the fixed minScale.
     */
    override fun transformPage(view: View, position: Float) {
        if (position <= 0) {
            transformLeft(view, position)
        } else if (position <= 1) {
            transformRight(view, position)
        } else {
            transformOffscreen(view)
        }
    }

    /**
     * Transformer
     *
     * @param view     変化対象View
     */
    private fun transformOffscreen(view: View) {
        val width = view.width

        view.pivotY = (view.height shr 1).toFloat()
        view.pivotX = (width shr 1).toFloat()

        view.scaleX = minScale
        view.scaleY = minScale

        view.pivotX = width.toFloat()
    }

    /**
     * Transformer
     *
     * @param view     変化対象View
     * @param position 現在ViewPageからの位置関係
     */
    private fun transformLeft(view: View, position: Float) {
        val percent = position / 1.0f
        val width = view.width

        view.pivotY = (view.height shr 1).toFloat()
        view.pivotX = (width shr 1).toFloat()

        // Scale runs linearly from 1 at position 0 to minScale at -1. With minScale 0.8 and
        // position -0.5, (0.5)(0.2)+0.8 gives 0.9.
        view.scaleX = (1 + percent) * (1 - minScale) + minScale
        view.scaleY = (1 + percent) * (1 - minScale) + minScale

        // pivotX slides from half the width at 0 to the full width at -1. At -0.5 it is 0.75 of
        // the width, so a left page shrinks toward its right edge.
        view.pivotX = width * (DEFAULT_PIVOT * -percent + DEFAULT_PIVOT)
    }

    /**
     * Transformer
     *
     * @param view     変化対象View
     * @param position 現在ViewPageからの位置関係
     */
    private fun transformRight(view: View, position: Float) {
        val percent = position / 1.0f
        val width = view.width

        view.pivotY = (view.height shr 1).toFloat()
        view.pivotX = (width shr 1).toFloat()

        // Mirrors the left side: with minScale 0.8 and position 0.5, (0.2)(0.5)+0.8 gives 0.9.
        view.scaleX = (1 - minScale) * (1 - percent) + minScale
        view.scaleY = (1 - minScale) * (1 - percent) + minScale

        // pivotX slides from half the width at 0 to 0 at 1. At 0.5 it is 0.25 of the width, so a
        // right page shrinks toward its left edge.
        view.pivotX = width * (DEFAULT_PIVOT * (1 - percent))
    }
}
