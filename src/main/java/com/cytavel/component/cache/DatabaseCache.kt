/*
 * Stores cache entries as rows through the CacheDao obtained from CacheDatabase, keyed by key, the
 * subKey from the extension info and the space name. Reads enforce an optional version match and
 * rewrite the row with a fresh last access time, so containsValue, which reads through getValue,
 * also touches the row.
 */
package com.cytavel.component.cache

import android.content.Context
import com.cytavel.component.cache.util.CacheLogger
import com.cytavel.component.cache.contract.DiskCache
import com.cytavel.component.cache.contract.HelloCacheDataSpace
import com.cytavel.component.cache.db.CacheDatabase
import com.cytavel.component.cache.db.dao.CacheDao
import com.cytavel.component.cache.db.entity.CacheEntity
import com.cytavel.component.cache.db.entity.ContentModel
import java.util.Date

/**
 * 数据库缓存实现类
 */

class DatabaseCache(override var context: Context, override var cacheConfig: HelloCacheConfig) : DiskCache {

    /**
     * Fetched once when the instance is built and used by every method.
     */
    var dao: CacheDao

    init {
        dao = CacheDatabase.getDatabase(context).getCacheDao()
    }

    override fun setValue(key: String, spaceName: HelloCacheDataSpace, value: Any?, extInfoProvider: (() -> HelloCacheExtInfo?)?): Boolean {

        // A null value is treated as a delete, and the result is that of removeValue.
        if (value == null) {
            return removeValue(key, spaceName, extInfoProvider)
        }

        val extInfo = extInfoProvider?.invoke() ?: HelloCacheExtInfo()
        val content = ContentModel(value)

        // A version of -1 is stored as 1, so a later read asking for version 1 matches it.
        val entity = CacheEntity(key, extInfo.subKey, spaceName.value, content, if (extInfo.version == -1) 1 else extInfo.version, strategy = extInfo.strategies)

        val rowId = dao.insertEntity(entity)
        CacheLogger.log("insert db rowId: $rowId")
        return rowId > 0
    }

    override fun getValue(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)?): Any? {

        val extInfo = extInfoProvider?.invoke() ?: HelloCacheExtInfo()

        val cacheEntity = dao.findEntity(key, extInfo.subKey, spaceName.value)

        // A requested version of -1 accepts any stored version; otherwise a mismatch, such as
        // stored 1 and requested 2, returns null without updating the access time.
        if (cacheEntity != null) {
            if (extInfo.version != -1) {
                if (extInfo.version != cacheEntity.version)
                    return null
            }
            //update last access time
            cacheEntity.lastAccessTime = Date()
            //update db value
            dao.insertEntity(cacheEntity)
        }

        return cacheEntity?.content?.content
    }

    override fun containsValue(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)?): Boolean {
        val value = getValue(key, spaceName, extInfoProvider)
        return value != null
    }

    override fun removeValue(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)?): Boolean {

        val extInfo = extInfoProvider?.invoke() ?: HelloCacheExtInfo()
        val rowNumbers = dao.deleteEntity(key, extInfo.subKey, spaceName.value)
        CacheLogger.log("removeValue db rowNumers: $rowNumbers")
        return rowNumbers > 0
    }

    override fun removeSpace(mainKey: String?) {
        // Both null and an empty string clear the whole table through clearAll.
        if (mainKey.isNullOrEmpty()) {
            clearAll()
        } else {
            dao.deleteByMainKey(mainKey)
        }
    }

    override fun clearAll() {
        dao.deleteAll()
    }

    override fun getAllEntries(): MutableList<CacheEntity> = dao.findAll().toMutableList()
}
