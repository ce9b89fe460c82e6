/*
 * Resolves each value type from the ConfigCenterManager module config named moduleCode, passing
 * the given default to the getter. A null keyName returns the default without any lookup.
 */
package com.cytavel.startupprotect.degrade

import com.cytavel.configcenterclient.ConfigCenterManager

class ConfigCenterGreyProvider(
    var moduleCode: String = "Platform"
) : GreyValueProvider {
    override fun resolveString(message: StartupGreyMessage, defaultValue: String): String? {
        if (message.keyName == null) {
            return defaultValue
        }
        // keyName is a mutable property of another class, so Kotlin cannot smart-cast it after the
        // null check, and !! is needed.
        return ConfigCenterManager.abTest.getModuleConfig(moduleCode).getString(message.keyName!!, defaultValue)
    }

    override fun resolveNumber(message: StartupGreyMessage, defaultValue: Number): Number? {
        if (message.keyName == null) {
            return defaultValue
        }
        return ConfigCenterManager.abTest.getModuleConfig(moduleCode).getNumber(message.keyName!!, defaultValue)
    }

    override fun resolveBoolean(message: StartupGreyMessage, defaultValue: Boolean): Boolean? {
        if (message.keyName == null) {
            return defaultValue
        }
        return ConfigCenterManager.abTest.getModuleConfig(moduleCode).getBoolean(message.keyName!!, defaultValue)
    }
}
