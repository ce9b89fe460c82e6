package com.cytavel.ads.base.view.banner.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

class VerticalPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        // Pages more than one width away are hidden rather than moved.
        if (position < -1) { // [-Infinity,-1)
            view.alpha = 0f

        } else if (position <= 1) {
            view.alpha = 1f

            // Counteract the default slide transition
            view.translationX = view.width * -position

            // move the page vertically by its offset
            val yPosition = position * view.height
            // Together with the cancelled horizontal slide, the pages move vertically by their
            // offset instead of sideways.
            view.translationY = yPosition

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0f
        }
    }
}
