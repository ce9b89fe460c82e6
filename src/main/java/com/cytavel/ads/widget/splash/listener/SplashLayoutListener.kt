/*
 * Callback that receives a layout's new left, top, right and bottom bounds.
 */
package com.cytavel.ads.widget.splash.listener

interface SplashLayoutListener {
    fun onBoundsChanged(left: Int, top: Int, right: Int, bottom: Int)
}
