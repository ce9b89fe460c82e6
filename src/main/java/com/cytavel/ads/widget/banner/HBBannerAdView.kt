/*
 * Forces the TYPE_1 layout by overriding contentType, so the slot type in the loaded sources is
 * ignored while loading, filtering, listeners and teardown stay those of HBContainerAdView.
 */
package com.cytavel.ads.widget.banner

import android.content.Context
import android.util.AttributeSet
import com.cytavel.ads.widget.TemplateAdController
import com.cytavel.ads.widget.container.HBContainerAdView

/**
 * A container ad view that always shows its slot as a banner pager, whatever the slot type.
 */
class HBBannerAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HBContainerAdView(context, attrs, defStyleAttr) {

    override fun contentType(slotType: Int?): Int = TemplateAdController.TYPE_1
}
