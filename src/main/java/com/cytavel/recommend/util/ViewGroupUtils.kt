/*
 * Combines a type check with a window check. A null parent fails the is test, and the smart cast
 * lets isAttachedToWindow be read without another cast.
 */
package com.cytavel.recommend.util

import android.view.ViewGroup
import android.view.ViewParent

object ViewGroupUtils {

    /**
     * A parent is valid when it is a view group that is still attached to a window.
     */
    fun isValidParent(parent: ViewParent?): Boolean {
        return parent is ViewGroup && parent.isAttachedToWindow
    }
}
