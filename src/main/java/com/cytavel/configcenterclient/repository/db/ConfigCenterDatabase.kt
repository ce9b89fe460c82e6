/*
 * Room database exposing three DAOs over one store: module records, config items and cached
 * computed results.
 */
package com.cytavel.configcenterclient.repository.db

import androidx.room.RoomDatabase
import com.cytavel.configcenterclient.abtest.cache.TweakCacheDao

/**
 * Config Center Database.
 */
abstract class ConfigCenterDatabase : RoomDatabase() {
    abstract val moduleDao: ModuleDao
    abstract val configDao: ConfigDao
    abstract val calculatedCacheDao: TweakCacheDao
}
