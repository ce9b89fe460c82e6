/*
 * Mutable holder for one displayed promotion item: title, icon drawable, Lottie animation, and
 * index, count and level integers, all starting as null or zero.
 */
package com.cytavel.ads.widget.promotion.asset

import android.graphics.drawable.Drawable
import com.airbnb.lottie.LottieComposition

class PromotionItemState {

    var title: String? = null
    var icon: Drawable? = null
    var animation: LottieComposition? = null

    companion object {
        const val TYPE_PRIMARY = 0
        const val TYPE_SECONDARY = 1
        const val TYPE_TERTIARY = 2
    }

    var index: Int = 0
    var count: Int = 0
    var level: Int = 0
}
