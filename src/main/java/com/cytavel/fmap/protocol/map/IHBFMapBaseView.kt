/*
 * Base FrameLayout for map views, exposing the wrapped HBMap and a dispose hook for teardown.
 */
package com.cytavel.fmap.protocol.map

import android.content.Context
import android.widget.FrameLayout

/**
 * HBFMapView
 */
abstract class IHBFMapBaseView(context: Context) : FrameLayout(context) {

    abstract val map: HBMap

    /**
     * 销毁
     */
    abstract fun dispose()

}
