/*
 * Source-retained IntDef annotation that limits an annotated Int to the three display-mode
 * constants in its companion, numbered 0 to 2.
 */
package com.cytavel.helloscan

import androidx.annotation.IntDef

@IntDef(
    ScanResultShowType.SINGLE,
    ScanResultShowType.SINGLE_WITH_CENTER_POINT,
    ScanResultShowType.MULTI_WITH_CENTER_POINT
)
@Retention(AnnotationRetention.SOURCE)
annotation class ScanResultShowType {
    companion object {
        const val SINGLE = 0
        const val SINGLE_WITH_CENTER_POINT = 1
        const val MULTI_WITH_CENTER_POINT = 2
    }
}
