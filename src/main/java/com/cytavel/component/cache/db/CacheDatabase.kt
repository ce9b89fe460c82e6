/*
 * Provides one shared Room database for the cache table, with converters for dates, content models
 * and string lists. getDatabase returns a single instance using double-checked locking over a
 * volatile field. The instance is built by buildDatabase only on first use, and callers reach the
 * table through getCacheDao.
 */
package com.cytavel.component.cache.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.cytavel.component.cache.db.converter.ContentModelConverter
import com.cytavel.component.cache.db.converter.DateConverter
import com.cytavel.component.cache.db.converter.StringListConverter
import com.cytavel.component.cache.db.dao.CacheDao
import com.cytavel.component.cache.db.entity.CacheEntity

@Database(entities = [CacheEntity::class], version = 1, exportSchema = false)
@TypeConverters(DateConverter::class, ContentModelConverter::class, StringListConverter::class)
abstract class CacheDatabase : RoomDatabase() {

    abstract fun getCacheDao(): CacheDao

    companion object {
        /**
         * Volatile so that a thread reading outside the lock sees an instance already published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: CacheDatabase? = null

        fun getDatabase(context: Context): CacheDatabase {
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // re-check under the lock before building
                val existing = INSTANCE
                if (existing != null) {
                    return existing
                }
                val instance = buildDatabase(context)
                INSTANCE = instance
                return instance
            }
        }

        /**
         * The application context keeps the singleton from holding an activity, and allowing
         * main-thread queries stops Room from throwing when DAO calls run on the UI thread.
         */
        private fun buildDatabase(context: Context): CacheDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                CacheDatabase::class.java,
                "CacheRoom.db"
            ).allowMainThreadQueries().build()
        }

    }

}
