package com.cytavel.mapbundle.listener

import com.amap.pickupspot.b_2
import com.amap.sctx.a_2

/**
 * 不做任何处理的空实现
 */
class EmptySpotListener : b_2, a_2 {
    /**
     * Both interfaces share this one-argument callback, so a single empty override satisfies them
     * and the call is ignored.
     */
    override fun a(visible: Boolean) {}
}
