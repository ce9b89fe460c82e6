/*
 * Callback contract for ad creative clicks; the view variant also passes the clicked View, and
 * both default the index to 0.
 */
package com.cytavel.ads.base

import android.view.View
import com.cytavel.ads.dataservice.model.HBAdCreativeBean

interface AdClickListener {

    fun onViewAdClicked(
        view: View,
        index: Int = 0,
        bean: HBAdCreativeBean
    )

    @Deprecated(
        "",
        ReplaceWith(
            "onAdClicked(clickAdapter: IAdsInfoAdapter?)"
        )
    )
    fun onAdClicked(index: Int = 0, bean: HBAdCreativeBean)
}
