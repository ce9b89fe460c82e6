package com.cytavel.ads.widget.insert

import android.app.Dialog
import com.cytavel.ads.base.AdClickListenerV2
import com.cytavel.ads.base.AdInteractiveListener
import com.cytavel.ads.event.AdEvent
import com.cytavel.ads.event.AdResult

/**
 * What HBInsertAdView tells its host about an insert (interstitial) ad: the dialog it built, to
 * be shown by the host, then shows, clicks, interactions, dismissal and errors. Every callback
 * does nothing unless the host overrides it.
 */
open class InsertAdListener : AdClickListenerV2, AdInteractiveListener {
    open fun onPrepareShow() {}

    open fun handleDialog(dialog: Dialog) {}

    open fun onAdShown() {}

    open fun onAdDismiss() {}

    open fun onAdError(code: Int, msg: String) {}

    override fun onAdClicked4(clickAdapter: AdEvent) {}

    override fun onInteractiveEvent(result: AdResult) {}

    override fun onInteractiveMessage(message: String) {}
}
