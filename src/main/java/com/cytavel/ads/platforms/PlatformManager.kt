/*
 * Keeps one platform adapter per creative of the current ad source and passes lifecycle calls on
 * to them. loadSource() rebuilds the map only when a source unequal to the stored one arrives,
 * calling stopAll() first. startAll() and attachTracker() then visit every adapter, and
 * removeAdapter() and stopAll() call onAdShown() on adapters as they drop them. Map changes and
 * walks run inside synchronized(adapters), and failures in these calls are printed, not thrown.
 */
package com.cytavel.ads.platforms

import android.content.Context
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.platforms.feed.FeedAdLoader
import com.cytavel.ads.platforms.loader.PlatformLoaderImpl
import com.cytavel.ads.platforms.loader2.AdPlatformManager
import java.util.concurrent.ConcurrentHashMap

class PlatformManager {

    private val adapters = ConcurrentHashMap<HBAdCreativeBean, PlatformAdapter>()

    private var adSource: HBAdSourcesBean? = null

    /**
     * Picks the adapter by slot type and template id: slot type 12 with "_temp_feed_ad_" gives
     * FeedAdLoader, and any other slot type, null included, with "_temp_banner_ad_" gives
     * AdPlatformManager. Every other pair, such as 12 with "_temp_banner_ad_", gives
     * PlatformLoaderImpl.
     */
    private fun createAdapter(context: Context, slotType: Int?, templateId: String?): PlatformAdapter {
        return when (slotType) {
            12 -> {
                when (templateId) {
                    "_temp_feed_ad_" -> {
                        // 模板广告
                        FeedAdLoader(context)
                    }
                    else -> {
                        // 自渲染广告
                        PlatformLoaderImpl(context)
                    }
                }
            }
            else -> {
                when (templateId) {
                    "_temp_banner_ad_" -> {
                        // 模板广告
                        AdPlatformManager(context)
                    }
                    else -> {
                        // 自渲染广告
                        PlatformLoaderImpl(context)
                    }
                }
            }
        }
    }

    fun startAll() {
        try {
            AdDebugger()
            synchronized(adapters) {
                adapters.forEach { (_, adapter) ->
                    adapter.onAdRequested()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun loadSource(context: Context, adSourceBean: HBAdSourcesBean) {
        val slotType = adSourceBean.ext?.slotType
        // A source with a null or empty creative list leaves the current adapters and the stored
        // source untouched.
        val creative = adSourceBean.creative ?: return
        if (creative.isEmpty()) {
            return
        }
        // Uses equals, so reloading an equal source does nothing. stopAll() resets adSource to
        // null, and the assignment below records the new source only after an adapter exists for
        // each creative.
        if (adSourceBean != adSource) {
            // 找到新的广告源, 清空原来的广告适配器
            stopAll()
            // 根据广告源创建适配器
            creative.forEach { creativeBean ->
                synchronized(adapters) {
                    adapters[creativeBean] = createAdapter(context, slotType, creativeBean.templateId)
                }
            }
            adSource = adSourceBean
        }
    }

    fun getAdapter(bean: HBAdCreativeBean): PlatformAdapter? {
        return adapters[bean]
    }

    fun removeAdapter(bean: HBAdCreativeBean?) {
        bean ?: return
        try {
            AdDebugger()
            synchronized(adapters) {
                val adapter = adapters.remove(bean)
                adapter?.onAdShown()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun attachTracker(tracker: ITracker) {
        try {
            AdDebugger()
            synchronized(adapters) {
                adapters.forEach { (_, adapter) ->
                    adapter.attachTracker(tracker)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun stopAll() {
        try {
            AdDebugger()
            synchronized(adapters) {
                adapters.forEach {
                    it.value.onAdShown()
                }
                adapters.clear()
                adSource = null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
