/*
 * Sets up the Room database for the config-center SQLite store. The RoomOpenHelper delegate
 * creates four tables on a new file, checks them after a migration and sets up each connection
 * when it opens. Tables are chained by foreign keys: modules to configItems by moduleCode, and
 * configItems to tweakCache by the (moduleCode, keyCode) pair. Deletes or key changes in
 * configItems therefore cascade into tweakCache. DAO getters lazily build one shared instance per
 * DAO type, and clearAllTables empties every table in one transaction.
 */
package com.cytavel.configcenterclient.repository.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cytavel.configcenterclient.abtest.cache.TweakCacheDao;
import com.cytavel.configcenterclient.abtest.cache.TweakCacheDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigCenterDatabase_Impl extends ConfigCenterDatabase {
  // These three DAO fields are volatile, so the unlocked null check in each getter sees a fully
  // built instance once another thread has published it under the lock.
  private volatile ModuleDao moduleDao;

  private volatile ConfigDao configItemDao;

  private volatile TweakCacheDao tweakCacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version is 2. The first hash string after the delegate is the identity hash that
    // createAllTables writes to room_master_table, and Room compares the stored value with it on
    // every open, so any change to the tables below needs a new hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `modules` (`moduleCode` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `dataVersion` INTEGER NOT NULL, `sign` TEXT, PRIMARY KEY(`moduleCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `configItems` (`keyCode` TEXT NOT NULL, `keyType` TEXT NOT NULL, `keyValue` TEXT NOT NULL, `actionCode` TEXT NOT NULL, `grayVersion` INTEGER NOT NULL, `moduleCode` TEXT NOT NULL, `keyValueMd5` TEXT, PRIMARY KEY(`moduleCode`, `keyCode`), FOREIGN KEY(`moduleCode`) REFERENCES `modules`(`moduleCode`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // moduleCode is the leading column, so queries filtering on moduleCode alone, or together
        // with grayVersion, can use this index instead of scanning the table.
        _db.execSQL("CREATE  INDEX `index_configItems_moduleCode_grayVersion` ON `configItems` (`moduleCode`, `grayVersion`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `moduleMetaInfo` (`moduleCode` TEXT NOT NULL, `appVersion` TEXT, `dataVersion` INTEGER NOT NULL, PRIMARY KEY(`moduleCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tweakCache` (`moduleCode` TEXT NOT NULL, `keyCode` TEXT NOT NULL, `result` TEXT NOT NULL, `md5` TEXT NOT NULL, PRIMARY KEY(`moduleCode`, `keyCode`), FOREIGN KEY(`moduleCode`, `keyCode`) REFERENCES `configItems`(`moduleCode`, `keyCode`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02749b8dd4a9122892adef4ce0fddd66')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `modules`");
        _db.execSQL("DROP TABLE IF EXISTS `configItems`");
        _db.execSQL("DROP TABLE IF EXISTS `moduleMetaInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `tweakCache`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before anything else runs. Foreign keys are enabled per connection
        // because SQLite leaves them off by default; without this, neither the CASCADE rules on
        // tweakCache nor the moduleCode check on configItems would be enforced.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any full-text-search sync triggers before migration steps run, so altering tables
        // does not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsModules = new HashMap<String, TableInfo.Column>(4);
        _columnsModules.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", true, 1));
        _columnsModules.put("appVersion", new TableInfo.Column("appVersion", "TEXT", true, 0));
        _columnsModules.put("dataVersion", new TableInfo.Column("dataVersion", "INTEGER", true, 0));
        _columnsModules.put("sign", new TableInfo.Column("sign", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModules = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModules = new TableInfo("modules", _columnsModules, _foreignKeysModules, _indicesModules);
        final TableInfo _existingModules = TableInfo.read(_db, "modules");
        if (! _infoModules.equals(_existingModules)) {
          throw new IllegalStateException("Migration didn't properly handle modules(com.cytavel.configcenterclient.core.ModuleItem).\n"
                  + " Expected:\n" + _infoModules + "\n"
                  + " Found:\n" + _existingModules);
        }
        final HashMap<String, TableInfo.Column> _columnsConfigItems = new HashMap<String, TableInfo.Column>(7);
        // keyCode takes position 2 and moduleCode position 1, matching PRIMARY KEY(moduleCode,
        // keyCode). Swapping them would fail the comparison even with identical columns.
        _columnsConfigItems.put("keyCode", new TableInfo.Column("keyCode", "TEXT", true, 2));
        _columnsConfigItems.put("keyType", new TableInfo.Column("keyType", "TEXT", true, 0));
        _columnsConfigItems.put("keyValue", new TableInfo.Column("keyValue", "TEXT", true, 0));
        _columnsConfigItems.put("actionCode", new TableInfo.Column("actionCode", "TEXT", true, 0));
        _columnsConfigItems.put("grayVersion", new TableInfo.Column("grayVersion", "INTEGER", true, 0));
        _columnsConfigItems.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", true, 1));
        _columnsConfigItems.put("keyValueMd5", new TableInfo.Column("keyValueMd5", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigItems = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysConfigItems.add(new TableInfo.ForeignKey("modules", "NO ACTION", "NO ACTION", Arrays.asList("moduleCode"), Arrays.asList("moduleCode")));
        final HashSet<TableInfo.Index> _indicesConfigItems = new HashSet<TableInfo.Index>(1);
        _indicesConfigItems.add(new TableInfo.Index("index_configItems_moduleCode_grayVersion", false, Arrays.asList("moduleCode", "grayVersion")));
        final TableInfo _infoConfigItems = new TableInfo("configItems", _columnsConfigItems, _foreignKeysConfigItems, _indicesConfigItems);
        final TableInfo _existingConfigItems = TableInfo.read(_db, "configItems");
        if (! _infoConfigItems.equals(_existingConfigItems)) {
          throw new IllegalStateException("Migration didn't properly handle configItems(com.cytavel.configcenterclient.core.ConfigItem).\n"
                  + " Expected:\n" + _infoConfigItems + "\n"
                  + " Found:\n" + _existingConfigItems);
        }
        final HashMap<String, TableInfo.Column> _columnsModuleMetaInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsModuleMetaInfo.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", true, 1));
        _columnsModuleMetaInfo.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0));
        _columnsModuleMetaInfo.put("dataVersion", new TableInfo.Column("dataVersion", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModuleMetaInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModuleMetaInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModuleMetaInfo = new TableInfo("moduleMetaInfo", _columnsModuleMetaInfo, _foreignKeysModuleMetaInfo, _indicesModuleMetaInfo);
        final TableInfo _existingModuleMetaInfo = TableInfo.read(_db, "moduleMetaInfo");
        if (! _infoModuleMetaInfo.equals(_existingModuleMetaInfo)) {
          throw new IllegalStateException("Migration didn't properly handle moduleMetaInfo(com.cytavel.configcenterclient.core.ModuleMetaInfo).\n"
                  + " Expected:\n" + _infoModuleMetaInfo + "\n"
                  + " Found:\n" + _existingModuleMetaInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTweakCache = new HashMap<String, TableInfo.Column>(4);
        _columnsTweakCache.put("moduleCode", new TableInfo.Column("moduleCode", "TEXT", true, 1));
        _columnsTweakCache.put("keyCode", new TableInfo.Column("keyCode", "TEXT", true, 2));
        _columnsTweakCache.put("result", new TableInfo.Column("result", "TEXT", true, 0));
        _columnsTweakCache.put("md5", new TableInfo.Column("md5", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTweakCache = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions must read CASCADE and the column lists must keep this order, so a migrated
        // tweakCache that lost its cascade rule is rejected.
        _foreignKeysTweakCache.add(new TableInfo.ForeignKey("configItems", "CASCADE", "CASCADE", Arrays.asList("moduleCode", "keyCode"), Arrays.asList("moduleCode", "keyCode")));
        final HashSet<TableInfo.Index> _indicesTweakCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTweakCache = new TableInfo("tweakCache", _columnsTweakCache, _foreignKeysTweakCache, _indicesTweakCache);
        final TableInfo _existingTweakCache = TableInfo.read(_db, "tweakCache");
        if (! _infoTweakCache.equals(_existingTweakCache)) {
          throw new IllegalStateException("Migration didn't properly handle tweakCache(com.cytavel.configcenterclient.abtest.db.TweakCache).\n"
                  + " Expected:\n" + _infoTweakCache + "\n"
                  + " Found:\n" + _existingTweakCache);
        }
      }
    }, "02749b8dd4a9122892adef4ce0fddd66", "63a603c5256f9fa58e41a80e1f8b3968");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty. Observers can watch only the
    // four tables listed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "modules","configItems","moduleMetaInfo","tweakCache");
  }

  @Override
  public void clearAllTables() {
    // The call is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API levels before Lollipop, foreign keys are switched off instead of deferred. That must
    // happen before beginTransaction, because SQLite ignores changes to foreign_keys inside a
    // transaction.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Checks are deferred to commit, so a parent table may be emptied before its children as
        // long as the tables agree when the transaction commits.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With foreign keys on, this delete also cascades to tweakCache. The explicit tweakCache
      // delete still empties that table on older API levels, where foreign keys are off.
      _db.execSQL("DELETE FROM `configItems`");
      _db.execSQL("DELETE FROM `modules`");
      _db.execSQL("DELETE FROM `moduleMetaInfo`");
      _db.execSQL("DELETE FROM `tweakCache`");
      super.setTransactionSuccessful();
    } finally {
      // These steps run even on failure. The transaction ends and rolls back if it was not marked
      // successful, and foreign keys come back on for older API levels. The WAL is then
      // checkpointed, and VACUUM runs only when no outer transaction is open, since SQLite rejects
      // VACUUM inside one.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ModuleDao getModuleDao() {
    if (moduleDao != null) {
      return moduleDao;
    } else {
      synchronized(this) {
        if(moduleDao == null) {
          moduleDao = new ModuleDao_Impl(this);
        }
        return moduleDao;
      }
    }
  }

  @Override
  public ConfigDao getConfigDao() {
    if (configItemDao != null) {
      return configItemDao;
    } else {
      synchronized(this) {
        if(configItemDao == null) {
          configItemDao = new ConfigItemDao_Impl(this);
        }
        return configItemDao;
      }
    }
  }

  @Override
  public TweakCacheDao getCalculatedCacheDao() {
    if (tweakCacheDao != null) {
      return tweakCacheDao;
    } else {
      synchronized(this) {
        if(tweakCacheDao == null) {
          tweakCacheDao = new TweakCacheDao_Impl(this);
        }
        return tweakCacheDao;
      }
    }
  }
}
