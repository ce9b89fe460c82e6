/*
 * Keeps one JSON theme configuration in a local SQLite table that holds at most one row. A single
 * shared instance is built from the application context. saveConfig overwrites that row and stamps
 * it with the current time, and loadConfig reads it back as a ThemeConfigEntity. Both catch query
 * errors and report them as false or null, but errors raised while opening the database are thrown
 * from them.
 */
package com.hb.saas.smartev.helper.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class ThemeConfigDatabase private constructor(context: Context) : 
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val TAG = "ThemeConfigDatabase"
        private const val DATABASE_NAME = "theme_config.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_NAME = "theme_config"
        private const val COLUMN_ID = "id"
        private const val COLUMN_CONFIG_JSON = "config_json"
        private const val COLUMN_UPDATED_TIME = "updated_time"

        // The CHECK on id keeps the table at a single row
        private const val CREATE_TABLE_SQL = """
            CREATE TABLE $TABLE_NAME (
                $COLUMN_ID INTEGER PRIMARY KEY CHECK ($COLUMN_ID = 1),
                $COLUMN_CONFIG_JSON TEXT NOT NULL,
                $COLUMN_UPDATED_TIME INTEGER NOT NULL
            )
        """

        /**
         * Volatile so a thread that skips the lock still sees a fully built instance; getInstance
         * checks again inside the lock, so only one instance is created.
         */
        @Volatile
        private var INSTANCE: ThemeConfigDatabase? = null

        fun getInstance(context: Context): ThemeConfigDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ThemeConfigDatabase(context.applicationContext).also { 
                    INSTANCE = it 
                }
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(CREATE_TABLE_SQL)
            Log.d(TAG, "Database and table created successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error creating database", e)
            // Rethrown so the open that triggered creation fails, instead of leaving a database
            // without the table.
            throw e
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i(TAG, "Upgrading database from version $oldVersion to $newVersion")
        // Any stored config is discarded on a version change, and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    fun saveConfig(configJson: String): Boolean {
        val db = writableDatabase
        
        return try {
            val values = ContentValues().apply {
                put(COLUMN_ID, 1)
                put(COLUMN_CONFIG_JSON, configJson)
                put(COLUMN_UPDATED_TIME, System.currentTimeMillis())
            }
            
            // Replace inserts or overwrites the row with id 1, so repeated saves still leave one
            // row; it returns -1 when the write fails.
            val result = db.replace(TABLE_NAME, null, values)
            Log.d(TAG, "Config saved successfully, result: $result")
            result != -1L
        } catch (e: Exception) {
            Log.e(TAG, "Error saving config", e)
            false
        }
    }

    fun loadConfig(): ThemeConfigEntity? {
        val db = readableDatabase
        
        return try {
            db.query(
                TABLE_NAME,
                null,
                "$COLUMN_ID = ?",
                arrayOf("1"),
                null,
                null,
                null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    ThemeConfigEntity(
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                        configJson = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONFIG_JSON)),
                        updatedTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPDATED_TIME))
                    )
                } else {
                    // With no saved row yet the result is null, the same as for a read error
                    // below.
                    null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting config", e)
            null
        }
    }
}
