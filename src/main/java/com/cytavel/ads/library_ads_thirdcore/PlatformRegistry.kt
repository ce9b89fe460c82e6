/*
 * Looks up AdProvider implementations through Router, either all of them or the one keyed by plID,
 * turning any Throwable thrown by the lookup into null.
 */
package com.cytavel.ads.library_ads_thirdcore

import com.cytavel.ads.library_ads_base.spi.AdProvider
import com.cytavel.router.Router

object PlatformRegistry {
    /**
     * Queried again on every read; a failed lookup yields null rather than an empty list.
     */
    val allPlatforms: MutableList<AdProvider>?
        get() =
            try {
                Router.getServices(AdProvider::class.java)
            } catch (e: Throwable) {
               null
            }


    fun getPlatform(plID: String): AdProvider? = loadPlatform(plID)

    // 按 plID 从路由中查找平台实现，查找失败时返回 null
    private fun loadPlatform(plID: String): AdProvider? =
        try {
            Router.getServiceByKey(AdProvider::class.java, plID)
        } catch (e: Throwable) { null }
}
