/*
 * Declares the contract for config storage: setup and wipe, reads of single values or whole
 * modules, module updates, and a cache of computed results checked by hash.
 */
package com.cytavel.configcenterclient.repository

import com.cytavel.configcenterclient.core.ModuleItem

/**
 * Config Repository
 */
interface ConfigRepository {
    fun clearDatabase()
    fun initDatabase()
    fun getConfig(moduleCode: String, configCode: String): String?
    fun updateModule(moduleInfo: ModuleItem, updateListener: UpdateListener)
    fun hasConfig(moduleCode: String, configCode: String): Boolean
    fun saveCalculatedResult(
            moduleCode: String,
            configCode: String,
            md5: String,
            tweakResult: String,
    ): Boolean

    fun getModuleConfigs(moduleCode: String): Map<String, String>
    fun computeCachedResult(moduleCode: String, configCode: String, configText: String): String?

    interface UpdateListener {
        fun onFailure()
        fun onSuccess()
    }
}
