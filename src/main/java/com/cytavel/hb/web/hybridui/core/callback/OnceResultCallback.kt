/*
 * Wraps a result callback so its delegate gets at most one result, even across threads.
 */
package com.cytavel.hb.web.hybridui.core.callback

import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.NativeViewUpdateResult
import java.util.concurrent.atomic.AtomicBoolean

class OnceResultCallback(private val delegate: HybridViewFactory.ResultCallback?) : HybridViewFactory.ResultCallback {
    private val called by lazy { AtomicBoolean(false) }

    override fun onResult(result: NativeViewUpdateResult?) {
        delegate ?: return
        // Only the first caller flips the flag, so later results are dropped; a null delegate
        // makes every call a no-op.
        if (called.compareAndSet(false, true)) {
            delegate.onResult(result)
        }
    }
}
