package com.cytavel.configcenterclient.repository.db

import androidx.room.Update
import com.cytavel.configcenterclient.core.ConfigItem
import com.cytavel.configcenterclient.core.ConfigItemProjection

/**
 * Config DAO.
 */
interface ConfigDao {
    fun insertConfigItem(configItem: ConfigItem)

    @Update
    fun updateConfigItem(configItem: ConfigItem)

    fun deleteConfigItem(configItem: ConfigItem)

    /**
     * Returns the number of rows removed.
     */
    fun deleteConfigItems(moduleCode: String, configCode: String, grayVersion: String): Int

    /**
     * Get config string value.
     */
    fun getConfigValue(moduleCode: String, configCode: String): String?

    fun getConfigItemsByModule(moduleCode: String): List<ConfigItem>

    /**
     * Gets the module code, key code and gray version of the config items of the given modules.
     */
    fun getCacheEntriesByModules(moduleCodes: List<String>): List<ConfigItemProjection>

    fun getConfigText(moduleCode: String, configCode: String): String?
}
