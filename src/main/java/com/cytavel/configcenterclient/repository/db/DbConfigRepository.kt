/*
 * Stores config in a Room database and implements the repository on its DAOs. initDatabase must
 * run first, because every other method reads the lateinit database field. A module update runs on
 * a shared coroutine scope inside one transaction that saves the module and inserts or deletes its
 * items, then notifies the listener and sets initialized. Computed results are cached per module
 * and config, and are reused only while the MD5 of the config text still matches.
 */
package com.cytavel.configcenterclient.repository.db

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cytavel.configcenterclient.CoroutineScopeHolder
import com.cytavel.configcenterclient.DebugUtils
import com.cytavel.configcenterclient.Logger
import com.cytavel.configcenterclient.abtest.cache.TweakCache
import com.cytavel.configcenterclient.core.ConfigItem
import com.cytavel.configcenterclient.core.ModuleItem
import com.cytavel.configcenterclient.hasModuleKey
import com.cytavel.configcenterclient.repository.ConfigRepository
import kotlinx.coroutines.launch

/**
 * Database config repository implementation.
 */
internal class DbConfigRepository(private val context: Context) : ConfigRepository {

    companion object {
        const val TAG = "DbConfigRepository"
    }

    /**
     * Assigned only by initDatabase; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var configCenterDatabase: ConfigCenterDatabase

    /**
     * Volatile so a value written on the coroutine thread by updateModule is seen by other
     * threads; it is set after both successful and failed updates.
     */
    @Volatile
    var initialized: Boolean = false

    /**
     * Moves schema version 1 to 2: existing config rows get grayVersion 0, and an index on
     * moduleCode plus grayVersion is added.
     */
    private val migration: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE configItems ADD COLUMN grayVersion INTEGER NOT NULL DEFAULT 0")
            database.execSQL("CREATE INDEX IF NOT EXISTS index_moduleCode_grayVersion ON configItems(moduleCode, grayVersion)")
        }
    }

    override fun clearDatabase() {
        configCenterDatabase.clearAllTables()
    }

    override fun initDatabase() {
        val t1 = System.currentTimeMillis()
        // allowMainThreadQueries lets the synchronous reads in this class run on the UI thread,
        // and the migration is what lets a version 1 file open.
        configCenterDatabase = Room.databaseBuilder(
                context.applicationContext,
                ConfigCenterDatabase::class.java,
                "configCenter.db"
        ).allowMainThreadQueries().addMigrations(migration).build()
        val t2 = System.currentTimeMillis()
        if (Logger.enabled) {
            Logger.debug(TAG, " create configCenter database wasted ${t2 - t1} million seconds")
        }
    }

    override fun getConfig(moduleCode: String, configCode: String): String? {
        return configCenterDatabase.configDao.getConfigValue(moduleCode, configCode)
    }

    internal fun getModules(): List<ModuleItem> {
        return configCenterDatabase.moduleDao.getAllModules()
    }

    /**
     * Groups the gray versions of the config items of the given modules by module code and key code.
     */
    internal fun getCalculatedResultsByModules(moduleCodes: List<String>): Map<String, Map<String, Int>> {
        val dao = configCenterDatabase.configDao
        val entries = dao.getCacheEntriesByModules(moduleCodes)
        val result = LinkedHashMap<String, MutableMap<String, Int>>()
        // 遍历所有模块配置，按模块 code 分组
        entries.forEach { item ->
            val moduleCode = item.moduleCode
            val code = item.keyCode
            val grayVersion = item.grayVersion
            // Groups in query order, e.g. (m1,k1,3), (m1,k2,0), (m2,k1,5) give {m1={k1=3,k2=0},
            // m2={k1=5}}; a repeated key code in one module keeps the last gray version.
            result.getOrPut(moduleCode) { LinkedHashMap() }[code] = grayVersion
        }
        return result
    }

    /**
     * The lock covers only reading the items and launching the coroutine; the database work itself
     * runs later on the scope, outside this lock.
     */
    @Synchronized
    override fun updateModule(moduleInfo: ModuleItem, updateListener: ConfigRepository.UpdateListener) {
        val configItems = moduleInfo.data
        CoroutineScopeHolder.scope.launch {
            // Any exception, including one that rolls back the transaction, is logged and reported
            // through onFailure, and initialized is still set.
            try {
                configCenterDatabase.runInTransaction { applyChanges(this@DbConfigRepository, configItems, updateListener, moduleInfo) }
            } catch (e: Exception) {
                Logger.error(TAG, "update module" + moduleInfo.moduleCode + " failed ")
                e.printStackTrace()
                initialized = true
                updateListener.onFailure()
            }
        }
    }

    override fun hasConfig(moduleCode: String, configCode: String): Boolean {
        return configCenterDatabase.configDao.hasModuleKey(moduleCode, configCode)
    }

    override fun saveCalculatedResult(
            moduleCode: String,
            configCode: String,
            md5: String,
            tweakResult: String,
    ): Boolean {
        val rowId = configCenterDatabase.calculatedCacheDao.insert(
                TweakCache(moduleCode, configCode, tweakResult, md5)
        )
        // Room's insert returns the new row id, so only a positive id counts as a written row.
        return rowId > 0
    }

    override fun getModuleConfigs(moduleCode: String): Map<String, String> {
        // Maps key code to value; if two items share a key code, the later one in the list wins.
        return configCenterDatabase.configDao.getConfigItemsByModule(moduleCode)
                .associateTo(HashMap()) { it.keyCode to it.keyValue }
    }

    override fun computeCachedResult(moduleCode: String, configCode: String, configText: String): String? {
        var result: String? = null
        // The lookup, hash compare and possible delete in resolveCachedResult run as one
        // transaction.
        configCenterDatabase.runInTransaction {
            result = resolveCachedResult(moduleCode, configCode, configText)
        }
        // Null means no cached result matches this config text.
        if (result == null && Logger.enabled) {
            Logger.debug(TAG, "未发现 模块:$moduleCode - 配置:$configCode 的计算缓存 =》开始实时计算实验条件")
        }
        return result
    }

    private fun resolveCachedResult(moduleCode: String, configCode: String, configText: String): String? {
        val dao = configCenterDatabase.calculatedCacheDao
        val cache = dao.queryByKey(moduleCode, configCode)
        // Hashing the current text ties the cache to it: any change to the config text gives a
        // different MD5 and invalidates the stored result.
        val configMd5 = DebugUtils.md5(configText)
        if (cache != null && cache.md5 == configMd5) {
            if (Logger.enabled) {
                Logger.debug(TAG, "发现 模块:$moduleCode - 配置:$configCode 的计算缓存 =》直接返回实验结果${cache.result}")
            }
            return cache.result
        } else if (cache != null) {
            Logger.debug(TAG, "缓存失效，删除缓存结果")
            // A stale entry is removed, so the next lookup finds nothing rather than an outdated
            // result.
            dao.remove(moduleCode, configCode)
        }
        return null
    }

    /**
     * Apply changes to database.
     */
    private fun applyChanges(
            dbConfigRepository: DbConfigRepository,
            configItems: List<ConfigItem>?,
            updateListener: ConfigRepository.UpdateListener,
            item: ModuleItem,
    ) {
        val configDao = dbConfigRepository.configCenterDatabase.configDao
        val moduleDao = dbConfigRepository.configCenterDatabase.moduleDao
        if (configItems != null) {
            for (kv in configItems) {
                // Each item is stamped with the module's code, replacing any code it carried,
                // before it is written.
                kv.moduleCode = item.moduleCode
                val keyType = kv.keyType
                // The module record is saved once per config item, and not at all when the item
                // list is null or empty.
                moduleDao.saveModules(item)
                // Both update and insert go through insertConfigItem; any other action code is
                // logged and skipped.
                when (kv.actionCode) {
                    "update" -> {
                        Logger.debug(TAG, "keyType = $keyType => $kv")
                        configDao.insertConfigItem(kv)
                    }

                    "insert" -> {
                        Logger.debug(TAG, "keyType = $keyType => $kv")
                        configDao.insertConfigItem(kv)
                    }

                    "delete" -> configDao.deleteConfigItem(kv)
                    else -> {
                        NOOP@ run {
                            if (Logger.enabled) {
                                Logger.error(TAG, "")
                            }
                        }
                    }
                }
            }
        }
        // onSuccess is called inside the transaction block, before it commits; a null item list
        // still counts as success.
        updateListener.onSuccess()
        dbConfigRepository.initialized = true
    }
}
