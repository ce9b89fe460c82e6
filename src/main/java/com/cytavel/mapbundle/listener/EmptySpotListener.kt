package com.cytavel.mapbundle.listener

import com.amap.pickupspot.VisibilityListener
import com.amap.sctx.a_2

/**
 * 不做任何处理的空实现
 */
class EmptySpotListener : VisibilityListener, a_2 {
    /**
     * Both interfaces take the same one-argument visibility callback; both overrides ignore it.
     */
    override fun onVisibilityChanged(visible: Boolean) {}

    override fun a(visible: Boolean) {}
}
