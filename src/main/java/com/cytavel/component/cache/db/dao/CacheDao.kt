/*
 * Declares the Room queries on cache_table: an upsert, lookup and delete by key pair plus space,
 * delete by main key, delete all, and a full listing.
 */
package com.cytavel.component.cache.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cytavel.component.cache.db.entity.CacheEntity

@Dao
interface CacheDao {

    /**
     * Space is not part of the primary key, so REPLACE overwrites any row with the same main_key
     * and sub_key even when its space differs; the Long returned is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntity(entity: CacheEntity): Long

    /**
     * Returns null when the key pair exists but under another space.
     */
    @Query("SELECT * FROM cache_table where main_key = :mainKey and sub_key = :subKey and space = :space")
    fun findEntity(mainKey: String, subKey: String, space: String): CacheEntity?

    @Query("DELETE FROM cache_table where main_key = :mainKey and sub_key = :subKey and space = :space")
    fun deleteEntity(mainKey: String, subKey: String, space: String) : Int

    @Query("Delete FROM cache_table where main_key = :mainKey")
    fun deleteByMainKey(mainKey: String): Int

    @Query("Delete FROM cache_table")
    fun deleteAll()

    @Query("SELECT * FROM cache_table")
    fun findAll(): List<CacheEntity>

}
