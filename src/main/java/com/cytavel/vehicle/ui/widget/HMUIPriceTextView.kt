/*
 * A TextView that uses a bold numeric font loaded from the app's assets in each of its
 * constructors; the card's price field is declared as this type.
 */
package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * 价格的数字字体
 */
class HMUIPriceTextView : TextView {

    constructor(context: Context) : super(context) {
        // Each instance loads the font file again from assets; a later typeface setter, such as
        // the card's setPriceTypeface, replaces it.
        val font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Alternate_Bold.ttf")
        if (font != null) {
            typeface = font
        }
    }

    /**
     * Same font loading as the single-argument constructor, for views inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Alternate_Bold.ttf")
        if (font != null) {
            typeface = font
        }
    }

    /**
     * Same font loading again, for callers that pass a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Alternate_Bold.ttf")
        if (font != null) {
            typeface = font
        }
    }

    fun reset(){

    }
}
