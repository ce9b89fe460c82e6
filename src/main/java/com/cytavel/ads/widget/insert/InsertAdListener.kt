/*
 * Implements the click and interaction interfaces with empty bodies, so one instance can be handed
 * to every place that expects any of them.
 */
package com.cytavel.ads.widget.insert

import android.app.Dialog
import android.view.View
import com.cytavel.ads.base.AdClickListener
import com.cytavel.ads.base.AdClickListenerV2
import com.cytavel.ads.base.AdInteractiveListener
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.event.AdResult
import com.cytavel.ads.dataservice.model.HBAdCreativeBean

/**
 * What HBInsertAdView tells its host about an insert (interstitial) ad: the dialog it built, to
 * be shown by the host, then shows, clicks, interactions, dismissal and errors. Every callback
 * does nothing unless the host overrides it.
 */
open class InsertAdListener : AdClickListener, AdClickListenerV2, AdInteractiveListener {
    /**
     * Three click callbacks exist: one with the clicked view, one with only index and bean, and
     * one with an AdEvent; a host may need to override all three to hear every click.
     */
    override fun onViewAdClicked(view: View, index: Int, bean: HBAdCreativeBean) {}

    override fun onAdClicked(index: Int, bean: HBAdCreativeBean) {}

    open fun onPrepareShow() {}

    open fun handleDialog(dialog: Dialog) {}

    open fun onAdShown() {}

    open fun onAdDismiss() {}

    open fun onAdError(code: Int, msg: String) {}

    override fun onAdClicked(clickAdapter: AdEvent) {}

    override fun onInteractiveEvent(result: AdResult) {}

    override fun onInteractiveMessage(message: String) {}
}
