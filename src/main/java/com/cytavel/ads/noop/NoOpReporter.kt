/*
 * Implements CreativeReporter with every overridden method left empty, so splash preparation,
 * loading, checking, shown and clicked reports are all dropped without side effects. As a
 * singleton object, one shared instance can be passed wherever a reporter is required but nothing
 * should be sent.
 */
package com.cytavel.ads.noop

import android.content.Context
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.reporter.CreativeReporter
import com.cytavel.ads.reporter.ReportPayload

// 不做任何处理的空实现
object NoOpReporter : CreativeReporter {
    override fun prepareSplash(context: Context, slotId: String?) {
    }

    override fun showSplash(context: Context, slotId: String?, providerInfo: Any?) {
    }

    override fun updateSplash(context: Context, ready: Boolean, providerInfo: Any?) {
    }

    override fun loadCreative(context: Context, providerInfo: Any?, extend: ReportPayload) {
    }

    override fun checkCreative(creativeBean: HBAdCreativeBean, extend: ReportPayload) {
    }

    override fun reportCreativeShown(creativeBean: HBAdCreativeBean, extend: ReportPayload) {
    }

    override fun reportCreativeClicked(creativeBean: HBAdCreativeBean, extend: ReportPayload) {
    }
}
