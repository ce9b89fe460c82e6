package com.cytavel.ui.util

import android.widget.TextView

private const val DEFAULT_LINE_SPACING_MULTIPLIER = 1.2f

/**
 * 设置TextView的行间距
 */
fun TextView.applyLineSpacing(lineSpacingMultiplier: Float = DEFAULT_LINE_SPACING_MULTIPLIER) {
    // Leaves the extra spacing at 0 and scales only the multiplier, so 1.2 gives lines 20% taller
    // than the font's default.
    setLineSpacing(0f, lineSpacingMultiplier)
}

/** The same line spacing for callers that name the file's class. */
object TextViewUtils {
    @JvmStatic
    @JvmOverloads
    fun applyLineSpacing(textView: TextView, lineSpacingMultiplier: Float = DEFAULT_LINE_SPACING_MULTIPLIER) {
        textView.applyLineSpacing(lineSpacingMultiplier)
    }
}
