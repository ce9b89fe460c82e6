/*
 * Reads the cached A/B experiment result and reports enabled only when its "isOpen" argument
 * parses to the integer 1.
 */
package com.cytavel.map.location.abtest

import com.blankj.utilcode.util.Utils
import com.cytavel.abtest.core.AbTestManager

object AbTestGate {

    @JvmStatic
    fun isEnabled(): Boolean {
        return when (AbTestManager.getInstance().getABTestCacheResultWithId(Utils.getApp(), "202407162040290834", "202407162040298268").versionArgs?.get("isOpen")?.toIntOrNull()) {
            1 -> true
            else -> false
        }
    }
}
