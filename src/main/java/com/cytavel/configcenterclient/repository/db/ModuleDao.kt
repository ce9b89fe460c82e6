/*
 * Module record access for the config database: save one or several modules, look one up by code,
 * or list all.
 */
package com.cytavel.configcenterclient.repository.db

import com.cytavel.configcenterclient.core.ModuleItem

/**
 * DAO for modules.
 */
public interface ModuleDao {
    public fun saveModules(vararg module: ModuleItem)

    public fun saveModule(module: ModuleItem)

    public fun getModule(moduleCode: String): ModuleItem?

    public fun getAllModules(): List<ModuleItem>
}
