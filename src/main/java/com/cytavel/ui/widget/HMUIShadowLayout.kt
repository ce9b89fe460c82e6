/*
 * The three setters only store values. refresh then applies them all at once: a new rounded
 * GradientDrawable as the background and the shadow value as elevation. Changes made after refresh
 * stay invisible until the next refresh.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A card: a rounded background of one colour that casts a shadow of the given radius. The setters
 * only keep their values; refresh() rebuilds the card with them.
 */
class HMUIShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var cardBackgroundColor = Color.WHITE
    private var shadowRadius = 0f
    private var cardCornerRadius = 0f

    fun setCardBackgroundColor(color: Int) {
        cardBackgroundColor = color
    }

    fun setShadowRadius(radius: Float) {
        shadowRadius = radius
    }

    fun setCardCornerRadius(radius: Float) {
        cardCornerRadius = radius
    }

    /**
     * Each call builds a new GradientDrawable and replaces any earlier background.
     */
    fun refresh() {
        background = GradientDrawable().apply {
            setColor(cardBackgroundColor)
            cornerRadius = cardCornerRadius
        }
        // Elevation draws the system shadow. With the default outline provider, the shadow follows
        // the rounded background drawable.
        elevation = shadowRadius
    }
}
