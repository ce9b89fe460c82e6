/*
 * Reports feature-switch state, either as fixed flag pairs or from a cached A/B test result.
 */
package com.cytavel.mapbundle.utils

import android.content.Context
import com.cytavel.abtest.core.AbTestManager

object AbTestFlags {

    fun getFlagsOff(context: Context): Pair<Boolean, Boolean> {
        return Pair(false, false)
    }

    fun getFlagsOn(context: Context): Pair<Boolean, Boolean> {
        return Pair(true, false)
    }

    /**
     * 判断开关是否开了
     */
    fun isFeatureOpen(context: Context): Boolean {
        val versionArgs = AbTestManager.getInstance()
            .getABTestCacheResultWithId(context, "202403271537299582", "202403271537306507").versionArgs
        // This is true only when the key isOpen parses to the integer 1. Missing args, a missing
        // key or non-numeric text all give false.
        return versionArgs?.get("isOpen")?.toIntOrNull() == 1
    }

}
