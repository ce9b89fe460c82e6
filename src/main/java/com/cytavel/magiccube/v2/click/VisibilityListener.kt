/*
 * Pair of callbacks fired as content becomes visible or hidden.
 */
package com.cytavel.magiccube.v2.click

interface VisibilityListener {
    /**
     * 可见
     */
    fun onVisible()

    /**
     * 不可见
     */
    fun onHidden()
}
