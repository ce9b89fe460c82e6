package com.cytavel.magiccube.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.cytavel.magiccube.v2.contract.ViewRenderer

/** Holds the view that a registered component renderer made; a reset hands the refresh on to that renderer. */
class CustomerViewContainerV3(context: Context) : FrameLayout(context) {
    private var component: ViewRenderer<out View>? = null

    fun setComponent(component: ViewRenderer<out View>) {
        this.component = component
    }

    fun reset() {
        component?.refresh()
    }
}
