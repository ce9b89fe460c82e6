/*
 * Defines single-bit strategy flags and helpers that set, clear and test them inside an Int
 * bitmask, and WebContainerConfigBuilder routes every flag change through updateFlags.
 */
package com.cytavel.hb.web

import kotlin.annotation.AnnotationRetention

object HbWebContainerStrategy {

    @Retention(AnnotationRetention.SOURCE)
    annotation class HbWebContainerStrategyKey

    const val FLAG_1 = 0x1
    const val FLAG_2 = 0x2
    const val FLAG_4 = 0x4
    const val FLAG_8 = 0x8
    const val FLAG_16 = 0x10
    const val FLAG_32 = 0x20
    const val FLAG_64 = 0x40

    fun isStrategyEnabled(
        @HbWebContainerStrategyKey s: Int
    ) = (HbWebFacade.getWebViewPoolSize() and s) != 0

    @HbWebContainerStrategyKey
    fun updateFlags(
        @HbWebContainerStrategyKey flag: Int,
        @HbWebContainerStrategyKey flags: Int,
        enabled: Boolean,
    ): Int {
        // Changes only the bits of flag and keeps the rest: flag 0x4 on flags 0x3 gives 0x7 when
        // enabled, and flag 0x4 on flags 0x7 gives 0x3 when disabled.
        return if (enabled) (flags or flag) else (flags and flag.inv())
    }

    /** Returns true if [flags] and [other] share any set bit. */
    fun intersects(
        @HbWebContainerStrategyKey flags: Int,
        @HbWebContainerStrategyKey other: Int
    ): Boolean = (flags and other) != 0

}
