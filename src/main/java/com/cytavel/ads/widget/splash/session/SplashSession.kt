/*
 * Records one creative's click-eye outcome in fields only this class sets. shown and completed
 * only ever turn true and are never reset, so each tells whether that step ever happened.
 */
package com.cytavel.ads.widget.splash.session

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdLog

/**
 * The click-eye (small window after the splash) outcome of one splash creative: shown, completed
 * or failed with a code (20001 not enabled, 20003 clicked, 20004 cache key, 5 image error, ...).
 */
class SplashSession(private val creative: HBAdCreativeBean) {

    var shown = false
        private set
    var completed = false
        private set
    var errorCode = 0
        private set

    fun onShown() {
        shown = true
        AdLog.log("click-eye shown: ${creative.id}")
    }

    fun onComplete() {
        completed = true
    }

    fun onError(code: Int, msg: String) {
        // A later error overwrites an earlier code; the value stays 0 until the first error.
        errorCode = code
        AdLog.log("click-eye ${creative.id} error $code: $msg")
    }

    fun reportError(code: Int, msg: String) = onError(code, msg)
}
