/*
 * Decides once per process, lazily, whether the cached AB test result puts the app in the V2 group
 * of the dynamic dialog experiment, by comparing the cached version ID with one fixed ID.
 */
package com.cytavel.magiccube.util

import com.cytavel.abtest.core.AbTestManager
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.v2.log.debug

object DynamicDialogVersion {
    /**
     * The first computed value is kept for good, so false from a null context or any thrown error
     * stays false even after the context becomes available.
     */
    private val v2Lazy by lazy {
        var isV2Version = false
        try {
            AppContextHolder.getContext()?.let {
                isV2Version = AbTestManager.getInstance().getABTestCacheResultWithId(
                    it,
                    "202502251124109779",
                    "202502251124117067"
                ).versionID == "202502251124117597"

                debug("Wukong Dynamic Dialog is V2 Version: $isV2Version")
            }
        } catch (_: Throwable) {
        }
        isV2Version
    }

    val isV2Version: Boolean get() = v2Lazy
}
