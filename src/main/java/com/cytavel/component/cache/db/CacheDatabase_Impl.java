/*
 * Opens the cache's SQLite file through Room and checks its schema. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and validates cache_table at schema version 1. The
 * open-helper factory from the configuration then builds the helper under the configured name. The
 * invalidation tracker watches cache_table, clearAllTables empties it, and getCacheDao hands out
 * one lazily built DAO shared by all callers.
 */
package com.cytavel.component.cache.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cytavel.component.cache.db.dao.CacheDao;
import com.cytavel.component.cache.db.dao.CacheDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete Room database of the key-value cache (the one table cache_table), in the form Room
 * generates for CacheDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDatabase_Impl extends CacheDatabase {
  // volatile, so the unlocked first read in getCacheDao sees a fully built DAO that another thread
  // published.
  private volatile CacheDao cacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version that Room compares with the file's stored version to decide
    // whether to create, migrate or just open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Rows are unique per (main_key, sub_key) regardless of space. Every column is NOT NULL,
        // so each value, sub_key included, must be stored as some non-null text or number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cache_table` (`main_key` TEXT NOT NULL, `sub_key` TEXT NOT NULL, `space` TEXT NOT NULL, `content` TEXT NOT NULL, `version` INTEGER NOT NULL, `last_access_time` INTEGER NOT NULL, `strategy` TEXT NOT NULL, PRIMARY KEY(`main_key`, `sub_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash so that the next open can tell whether the file's schema
        // matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b1e0a0cbf3c4a2e9d7f6a8b1c2d3e4f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room rebuilds the file instead of migrating it; all cached rows are lost.
        _db.execSQL("DROP TABLE IF EXISTS `cache_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks are the callbacks added on the database builder; each one gets onCreate once,
        // after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle before the tracker is set up and before the builder callbacks
        // run, so both see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any full-text sync triggers before a migration; this schema has no full-text
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The last argument of each column is its position in the primary key, 0 for none, so
        // main_key comes first and sub_key second.
        final HashMap<String, TableInfo.Column> _columnsCacheTable = new HashMap<String, TableInfo.Column>(7);
        _columnsCacheTable.put("main_key", new TableInfo.Column("main_key", "TEXT", true, 1));
        _columnsCacheTable.put("sub_key", new TableInfo.Column("sub_key", "TEXT", true, 2));
        _columnsCacheTable.put("space", new TableInfo.Column("space", "TEXT", true, 0));
        _columnsCacheTable.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsCacheTable.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsCacheTable.put("last_access_time", new TableInfo.Column("last_access_time", "INTEGER", true, 0));
        _columnsCacheTable.put("strategy", new TableInfo.Column("strategy", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheTable = new TableInfo("cache_table", _columnsCacheTable, _foreignKeysCacheTable, _indicesCacheTable);
        final TableInfo _existingCacheTable = TableInfo.read(_db, "cache_table");
        // Any difference in columns, types, nullability or key order after a migration stops the
        // open with this exception instead of running on a mismatched table.
        if (! _infoCacheTable.equals(_existingCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle cache_table(com.cytavel.component.cache.db.entity.CacheEntity).\n"
                  + " Expected:\n" + _infoCacheTable + "\n"
                  + " Found:\n" + _existingCacheTable);
        }
      }
    }, "5b1e0a0cbf3c4a2e9d7f6a8b1c2d3e4f", "0e9a1f7c3b5d4e6a8c2b1d0f9e8a7c6b");
    // Uses the Room configuration's context and file name; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so only cache_table is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cache_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the delete
    // and VACUUM can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Going through super keeps Room's own transaction bookkeeping and change notifications in
      // step with the delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cache_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run even when the delete fails. The checkpoint folds the
      // write-ahead log into the file, and VACUUM, which cannot run inside a transaction, shrinks
      // the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CacheDao getCacheDao() {
    // Fast path without the lock once the DAO exists; the second check under the lock keeps two
    // threads from building two DAOs.
    if (cacheDao != null) {
      return cacheDao;
    } else {
      synchronized(this) {
        if(cacheDao == null) {
          cacheDao = new CacheDao_Impl(this);
        }
        return cacheDao;
      }
    }
  }
}
