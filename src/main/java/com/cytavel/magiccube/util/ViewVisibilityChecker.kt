/*
 * Classifies how visible a view is as one of five state codes. The checks run in a fixed order and
 * return at the first failure: no display or display off, then not shown in the hierarchy, then
 * zero size, then no visible on-screen area. All calls share one tempRect, so they must come from
 * a single thread.
 */
package com.cytavel.magiccube.util

import android.graphics.Rect
import android.os.Build
import android.view.Display
import android.view.View

object ViewVisibilityChecker {
    const val STATE_VISIBLE = 0
    const val STATE_DETACHED = 1
    const val STATE_HIDDEN = 2
    const val STATE_EMPTY_SIZE = 3
    const val STATE_OBSCURED = 4

    private val tempRect = Rect()

    private fun isDisplayOn(view: View): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // getDisplay returns null for a view that isn't attached, so a detached view also
            // reports STATE_DETACHED.
            val display = view.display
            return display != null && display.state == Display.STATE_ON
        }
        // 对于低于 20 的版本，假设屏幕始终是开启的
        return true
    }

    private fun isViewShown(view: View): Boolean = view.isShown

    fun getVisibilityState(view: View, checkFocus: Boolean): Int {
        if (!isDisplayOn(view)) {
            return STATE_DETACHED
        }
        if (!isViewShown(view)) {
            return STATE_HIDDEN
        }
        if (view.width <= 0 || view.height <= 0) {
            return STATE_EMPTY_SIZE
        }
        if (!isGloballyVisible(view, checkFocus)) {
            return STATE_OBSCURED
        }
        return STATE_VISIBLE
    }

    private fun isGloballyVisible(view: View?, checkFocus: Boolean): Boolean {
        if (view == null) return false
        if (view.visibility != View.VISIBLE) return false
        if (view.parent == null) return false
        // With checkFocus set, a view whose window lacks focus, for example one under a dialog,
        // counts as obscured.
        if (checkFocus && !view.hasWindowFocus()) return false

        tempRect.setEmpty()
        if (!view.getGlobalVisibleRect(tempRect)) {
            return false
        }
        // Long arithmetic keeps the products from overflowing Int; any visible area above zero
        // passes, so 1 visible pixel of a 1000×1000 view counts as visible.
        val area = tempRect.height().toLong() * tempRect.width()
        val totalArea = view.height.toLong() * view.width
        return totalArea > 0 && area > 0
    }
}
