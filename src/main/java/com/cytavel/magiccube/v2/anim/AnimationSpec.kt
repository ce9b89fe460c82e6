/*
 * Holds one property's transition settings as plain mutable fields, which default to no duration,
 * no delay and ease easing.
 */
package com.cytavel.magiccube.v2.anim

/** The transition a node's style asks for on one property (key, or "all"): its duration, easing and delay in ms. */
class AnimationSpec {
    var key: String = ""
    var duration: Float = 0f
    var easing: String = "ease"
    var delay: Float = 0f
}
