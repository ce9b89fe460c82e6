/*
 * Resolves string values from the cached A/B test result for experimentId, read through
 * AbTestManager with defaultVersionID. Number and boolean lookups return the given default.
 */
package com.cytavel.startupprotect.degrade

import com.cytavel.abtest.core.AbTestManager
import com.cytavel.startupprotect.protection.StartupProtectionManager

class AbTestGreyProvider(
    var moduleCode: String = "Platform",
    var experimentId: String,
    var defaultVersionID: String
) : GreyValueProvider {
    override fun resolveString(message: StartupGreyMessage, defaultValue: String): String? {
        val keyName = message.keyName ?: return defaultValue
        if (StartupProtectionManager.application != null) {
            val magicBox = AbTestManager.getInstance().getABTestCacheResultWithId(StartupProtectionManager.application!!.applicationContext, experimentId, defaultVersionID, null, null)
            val versionArgs = magicBox.versionArgs
            // When versionArgs is null or lacks keyName, this returns null, not defaultValue;
            // defaultValue is returned only for a null keyName or a missing application.
            return versionArgs?.get(keyName)
        }
        return defaultValue
    }

    override fun resolveNumber(message: StartupGreyMessage, defaultValue: Number): Number? {
        return defaultValue
    }

    override fun resolveBoolean(message: StartupGreyMessage, defaultValue: Boolean): Boolean? {
        return defaultValue
    }

}
