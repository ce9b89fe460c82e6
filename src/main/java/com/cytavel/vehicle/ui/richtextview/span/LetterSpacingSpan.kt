package com.cytavel.vehicle.ui.richtextview.span

import android.text.TextPaint
import android.text.style.CharacterStyle

class LetterSpacingSpan : CharacterStyle {

    private val letterSpacing: Float
    private val wordWidth: Float

    /**
     * A wordWidth of 0 makes the spacing infinite or NaN. For example, 2 over 20 gives 0.1 em.
     */
    constructor(letterSpacing: Float, wordWidth: Float) {
        this.letterSpacing = letterSpacing
        this.wordWidth = wordWidth
    }

    override fun updateDrawState(tp: TextPaint) {
        // Letter spacing is given in ems, so scale the spacing by the word width
        tp.letterSpacing = (letterSpacing / wordWidth)
    }
}
