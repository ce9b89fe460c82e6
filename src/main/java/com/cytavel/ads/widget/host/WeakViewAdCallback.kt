/*
 * Destroys the container view when the prize is filled, holding it weakly so a collected view is
 * skipped.
 */
package com.cytavel.ads.widget.host

import com.cytavel.ads.widget.container.HBContainerAdView
import java.lang.ref.WeakReference

class WeakViewAdCallback(view: HBContainerAdView) : AdCallback {

    private val viewRef = WeakReference(view)

    override fun onFinished() {
        val v = viewRef.get() ?: return
        v.destroyContainer()
    }
}
