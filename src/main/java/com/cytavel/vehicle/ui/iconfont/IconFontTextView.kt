package com.cytavel.vehicle.ui.iconfont

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view for the top bar's icon glyphs (the close icon). The vehicle icon font is not in the
 * tree, so the glyph text shows in the default font.
 */
class IconFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
