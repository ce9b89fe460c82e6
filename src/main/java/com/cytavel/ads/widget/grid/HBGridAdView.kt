/*
 * Overrides only contentType, so every slot is laid out with the TYPE_8 grid template whatever
 * type its sources report, while loading and display come unchanged from HBContainerAdView.
 */
package com.cytavel.ads.widget.grid

import android.content.Context
import android.util.AttributeSet
import com.cytavel.ads.widget.TemplateAdController
import com.cytavel.ads.widget.container.HBContainerAdView

/**
 * A container ad view that always shows its slot as a grid, whatever the slot type.
 */
class HBGridAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HBContainerAdView(context, attrs, defStyleAttr) {

    override fun contentType(slotType: Int?): Int = TemplateAdController.TYPE_8
}
