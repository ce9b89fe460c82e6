/*
 * Contract for a reporter that loads creatives, prepares, shows and updates splashes, checks
 * creatives and reports when they are shown or clicked.
 */
package com.cytavel.ads.reporter

import android.content.Context
import com.cytavel.ads.dataservice.model.HBAdCreativeBean

interface CreativeReporter {

    fun loadCreative(context: Context, nativeAd: Any?, payload: ReportPayload)

    /**
     * The body is empty by default, so implementers need not override it.
     */
    fun prepareSplash(context: Context, tag: String?) {
    }

    fun showSplash(context: Context, tag: String?, payload: Any?)

    fun updateSplash(context: Context, success: Boolean, payload: Any?)

    fun checkCreative(bean: HBAdCreativeBean, payload: ReportPayload)

    fun reportCreativeShown(bean: HBAdCreativeBean, payload: ReportPayload)

    fun reportCreativeClicked(bean: HBAdCreativeBean, payload: ReportPayload)
}
