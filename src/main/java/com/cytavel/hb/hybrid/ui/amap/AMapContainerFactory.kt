/*
 * Supplies AMapViewClient for the "HbAMap" container and decides whether it may be used. canHandle
 * refuses when strategy flag 8 is off, when the id was marked disabled, or when the
 * "hybrid_map_enable" preference is false; that preference counts as true when unset.
 */
package com.cytavel.hb.hybrid.ui.amap

import android.content.Context
import com.cytavel.hb.web.HbWebContainerStrategy
import com.cytavel.hb.web.hybridui.core.HybridContainer
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridWebContainer

/**
 * 高德地图 Factory
 */
class AMapContainerFactory : HybridContainer {

    private val disabledContainers = hashMapOf<String, Boolean>()

    override val containerId: String
        get() = "HbAMap"

    override fun setContainerId(containerId: String) {
        super.setContainerId(containerId)
        disabledContainers.remove(containerId)
    }

    override fun createHandler(
        context: Context,
        channel: HybridWebContainer
    ): HybridViewFactory {
        return AMapViewClient(channel, HbWebContainerStrategy.isStrategyEnabled(1)) {
            // Invoked before a low-map fallback; the mark is keyed by page id and is cleared when
            // setContainerId is called with that id.
            disabledContainers[channel.getPageId()] = true
        }
    }

    override fun canHandle(context: Context, containerId: String): Boolean {
        if (!HbWebContainerStrategy.isStrategyEnabled(8)) {
            return false
        }
        if (true == disabledContainers[containerId]) {
            return false
        }

        val sharedPreferences = context.getSharedPreferences("oho_realm_config", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("hybrid_map_enable", true)
    }
}
