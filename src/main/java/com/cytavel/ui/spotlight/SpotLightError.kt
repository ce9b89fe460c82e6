package com.cytavel.ui.spotlight

/** Why a spotlight could not be shown over its target. */
sealed class SpotLightError {
    /** No config, target or container. */
    object Invalid : SpotLightError()

    /** The target or one of its ancestors is not visible. */
    object TargetViewIsNotShown : SpotLightError()

    /** The target lies outside the screen, or under the header or footer in strict mode. */
    object LocationOutOfBoundary : SpotLightError()

    /** The spot, the gap and the content do not fit in half the screen height. */
    object ContentNotEnough : SpotLightError()

    /** The explaining Lottie animation failed to load. */
    object LottieLoadFailed : SpotLightError()
}
