/*
 * Defines the cache_table row. Its primary key is the main and sub key pair, and it also holds a
 * space label, the cached ContentModel, a version, a last access time and a strategy list. Room
 * stores these fields through the converters. The companion works on other tables by raw SQL: it
 * offers a create statement template whose table name placeholder callers must replace, plus
 * insertRow and getData for moving rows in and out.
 */
package com.cytavel.component.cache.db.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cytavel.component.cache.contract.HelloCacheDataSpace
import java.util.Date

@Entity(tableName = "cache_table", primaryKeys = ["main_key", "sub_key"])
data class CacheEntity(
    @ColumnInfo(name = "main_key")
    val mainKey: String,
    @ColumnInfo(name = "sub_key")
    var subKey: String,
    // 区分 数据空间
    @ColumnInfo(name = "space")
    var spaceName: String = HelloCacheDataSpace.HelloCacheDataSpaceUndefined.value,
    @ColumnInfo(name = "content")
    val content: ContentModel,
    @ColumnInfo(name = "version")
    var version: Int = 1,
    // 上次访问时间
    @ColumnInfo(name = "last_access_time")
    var lastAccessTime: Date = Date(),
    // 策略
    @ColumnInfo(name = "strategy")
    var strategy: List<String> = ArrayList()
) {

    /**
     * Fills space with the undefined value and leaves version, access time and strategy at their
     * defaults.
     */
    constructor(mainKey: String, subKey: String, content: ContentModel) : this(
        mainKey,
        subKey,
        HelloCacheDataSpace.HelloCacheDataSpaceUndefined.value,
        content
    )

    companion object {

        // This schema has no space column, and last_access_time defaults to 0 when not supplied.
        const val BASETABLE_CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS :tablename: (`main_key` TEXT NOT NULL, `sub_key` TEXT NOT NULL, `content` TEXT NOT NULL, `version` INTEGER NOT NULL DEFAULT 1, `last_access_time` INTEGER NOT NULL DEFAULT 0, `strategy` TEXT NOT NULL, PRIMARY KEY(`main_key`, `sub_key`))"

        const val BASETABLE_NAME_PLACEHOLDER = ":tablename:"

        fun insertRow(sdb: SupportSQLiteDatabase, tableName: String, entity: CacheEntity) {
            val values = ContentValues()
            values.put("main_key", entity.mainKey)
            values.put("sub_key", entity.subKey)
            // Content is written as ContentModel.toString(), e.g. ContentModel(contentType = 2,
            // content:abc), not as the JSON the Room converter uses; last_access_time is not put,
            // so it takes the column default.
            values.put("content", entity.content.toString())
            values.put("version", entity.version)
            values.put("strategy", entity.strategy.joinToString(","))
            sdb.insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, values)
        }

        fun getData(sdb: SupportSQLiteDatabase, tableName: String): List<CacheEntity> {
            val cursor = sdb.query("select * from $tableName")
            val dataList = mutableListOf<CacheEntity>()
            // Reads columns by position 0 to 2, matching the template order main_key, sub_key,
            // content. The whole content text is wrapped in a new ContentModel, so its type
            // becomes TYPE_STRING.
            cursor.use { while (cursor.moveToNext()) {
                val cacheEntity =
                    CacheEntity(
                        cursor.getString(0),
                        cursor.getString(1),
                        ContentModel(cursor.getString(2))
                    )
                dataList.add(cacheEntity)
            } }
            return dataList
        }
    }
}
