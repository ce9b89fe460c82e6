package com.cytavel.fmap.protocol.anim.beans

import android.view.animation.AnimationSet

/**
 * Marker Animation
 */
class HBAnimation {

    /**
     * 动画集，里面定义了动画的主体行为，缩放、位移、透明度等。
     */
    var animationSet: AnimationSet? = null

    /**
     * 透明度
     */
    var alpha: Float = 0f
}
