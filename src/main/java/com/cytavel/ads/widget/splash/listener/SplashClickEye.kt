/*
 * The hooks return nothing, so an implementer can react to the hand-over but cannot stop it.
 */
package com.cytavel.ads.widget.splash.listener

/**
 * A splash creative that takes part in the click-eye hand-over (the splash shrinking into a small
 * window): told right before and right after the small window is made ready to show.
 */
interface SplashClickEye {

    fun beforeDoSplashClickEyeReadyToShow()

    fun afterDoSplashClickEyeReadyToShow()
}
