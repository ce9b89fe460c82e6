/*
 * Implements ConfigDao over the configItems table, where each row is identified by its
 * (moduleCode, keyCode) pair. Writes go through insertion, deletion and update adapters, each
 * inside its own transaction. Reads bind parameters into pooled RoomSQLiteQuery objects, walk the
 * cursor and map rows to ConfigItem, ConfigItemProjection or single strings. Statements and
 * queries this class borrows are returned in finally blocks, so a throwing query does not leak
 * them. Every method blocks and first asserts it is not running inside a suspending Room
 * transaction.
 */
package com.cytavel.configcenterclient.repository.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytavel.configcenterclient.core.ConfigItem;
import com.cytavel.configcenterclient.core.ConfigItemProjection;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigItemDao_Impl implements ConfigDao {
  // The database is shared with every adapter and supplies transactions and compiled statements.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ConfigItem> __insertionAdapterOfConfigItem;

  private final EntityDeletionOrUpdateAdapter<ConfigItem> __deletionAdapterOfConfigItem;

  private final EntityDeletionOrUpdateAdapter<ConfigItem> __updateAdapterOfConfigItem;

  // One reusable compiled UPDATE for keyValueMd5. Each acquire must be matched by a release, or
  // later callers get fresh statements instead of this one.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMd5;

  public ConfigItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigItem = new EntityInsertionAdapter<ConfigItem>(__db) {
      @Override
      public String createQuery() {
        // An insert whose (moduleCode, keyCode) already exists replaces the whole stored row
        // instead of failing.
        return "INSERT OR REPLACE INTO `configItems`(`keyCode`,`keyType`,`keyValue`,`actionCode`,`grayVersion`,`moduleCode`,`keyValueMd5`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigItem value) {
        if (value.getKeyCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKeyCode());
        }
        if (value.getKeyType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKeyType());
        }
        if (value.getKeyValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKeyValue());
        }
        if (value.getActionCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getActionCode());
        }
        stmt.bindLong(5, value.getGrayVersion());
        if (value.getModuleCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModuleCode());
        }
        if (value.getKeyValueMd5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getKeyValueMd5());
        }
      }
    };
    this.__deletionAdapterOfConfigItem = new EntityDeletionOrUpdateAdapter<ConfigItem>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only on the composite key, so other fields of the passed item are
        // ignored, and a missing row is not an error.
        return "DELETE FROM `configItems` WHERE `moduleCode` = ? AND `keyCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigItem value) {
        if (value.getModuleCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getModuleCode());
        }
        if (value.getKeyCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKeyCode());
        }
      }
    };
    this.__updateAdapterOfConfigItem = new EntityDeletionOrUpdateAdapter<ConfigItem>(__db) {
      @Override
      public String createQuery() {
        // Indexes 8 and 9 come from the same item as indexes 6 and 1, so the key written equals
        // the key matched. This update therefore cannot move a row to a new key, and an item whose
        // key is not stored changes nothing.
        return "UPDATE OR ABORT `configItems` SET `keyCode` = ?,`keyType` = ?,`keyValue` = ?,`actionCode` = ?,`grayVersion` = ?,`moduleCode` = ?,`keyValueMd5` = ? WHERE `moduleCode` = ? AND `keyCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigItem value) {
        if (value.getKeyCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKeyCode());
        }
        if (value.getKeyType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKeyType());
        }
        if (value.getKeyValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKeyValue());
        }
        if (value.getActionCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getActionCode());
        }
        stmt.bindLong(5, value.getGrayVersion());
        if (value.getModuleCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModuleCode());
        }
        if (value.getKeyValueMd5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getKeyValueMd5());
        }
        if (value.getModuleCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getModuleCode());
        }
        if (value.getKeyCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getKeyCode());
        }
      }
    };
    this.__preparedStmtOfUpdateMd5 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new hash; parameters 2 and 3 select the row.
        final String _query = "UPDATE configItems SET keyValueMd5 =? WHERE moduleCode = ? AND keyCode = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertConfigItem(ConfigItem configItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigItem.insert(configItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteConfigItem(ConfigItem configItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfConfigItem.handle(configItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateConfigItem(ConfigItem configItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfConfigItem.handle(configItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteConfigItems(String moduleCode, String key, String md5) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMd5.acquire();
    int _argIndex = 1;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 2;
    if (moduleCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, moduleCode);
    }
    _argIndex = 3;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction inside finally, so it returns to the shared
      // slot even when executeUpdateDelete throws.
      __preparedStmtOfUpdateMd5.release(_stmt);
    }
  }

  @Override
  public String getConfigValue(String moduleCode, String keyCode) {
    final String _sql = "SELECT keyValue FROM configItems WHERE keyCode = ? AND moduleCode = ?";
    // keyCode is bound at index 1 and moduleCode at index 2, the reverse of the argument order, to
    // follow the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (keyCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyCode);
    }
    _argIndex = 2;
    if (moduleCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, moduleCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to Room's pool even if reading throws; the
      // query must not be touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getConfigText(String moduleCode, String keyCode) {
    final String _sql = "SELECT keyCode FROM configItems WHERE keyCode = ? AND moduleCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (keyCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyCode);
    }
    _argIndex = 2;
    if (moduleCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, moduleCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ConfigItem> getConfigItemsByModule(String moduleCode) {
    final String _sql = "SELECT * FROM configItems WHERE moduleCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (moduleCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, moduleCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop, because SELECT * fixes no
      // order in this code. A missing column throws here rather than filling the wrong field.
      final int _cursorIndexOfKeyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "keyCode");
      final int _cursorIndexOfKeyType = CursorUtil.getColumnIndexOrThrow(_cursor, "keyType");
      final int _cursorIndexOfKeyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "keyValue");
      final int _cursorIndexOfActionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "actionCode");
      final int _cursorIndexOfGrayVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "grayVersion");
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfKeyValueMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "keyValueMd5");
      // The cursor starts before the first row, so the first moveToNext lands on row one.
      final List<ConfigItem> _result = new ArrayList<ConfigItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConfigItem _item;
        _item = new ConfigItem();
        final String _tmpKeyCode;
        _tmpKeyCode = _cursor.getString(_cursorIndexOfKeyCode);
        _item.setKeyCode(_tmpKeyCode);
        final String _tmpKeyType;
        _tmpKeyType = _cursor.getString(_cursorIndexOfKeyType);
        _item.setKeyType(_tmpKeyType);
        final String _tmpKeyValue;
        _tmpKeyValue = _cursor.getString(_cursorIndexOfKeyValue);
        _item.setKeyValue(_tmpKeyValue);
        final String _tmpActionCode;
        _tmpActionCode = _cursor.getString(_cursorIndexOfActionCode);
        _item.setActionCode(_tmpActionCode);
        final int _tmpGrayVersion;
        _tmpGrayVersion = _cursor.getInt(_cursorIndexOfGrayVersion);
        _item.setGrayVersion(_tmpGrayVersion);
        final String _tmpModuleCode;
        _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        _item.setModuleCode(_tmpModuleCode);
        final String _tmpKeyValueMd5;
        _tmpKeyValueMd5 = _cursor.getString(_cursorIndexOfKeyValueMd5);
        _item.setKeyValueMd5(_tmpKeyValueMd5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ConfigItemProjection> getCacheEntriesByModules(List<String> moduleCodes) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT keyCode, moduleCode, grayVersion FROM configItems WHERE moduleCode IN (");
    final int _inputSize = moduleCodes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The declared argument count must equal the placeholder count so every bound value has a
    // slot.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : moduleCodes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // The index advances for every element, null or not, keeping it aligned with the
      // placeholders; a null element matches no row.
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfKeyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "keyCode");
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfGrayVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "grayVersion");
      final List<ConfigItemProjection> _result = new ArrayList<ConfigItemProjection>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConfigItemProjection _item_1;
        final String _tmpKeyCode;
        _tmpKeyCode = _cursor.getString(_cursorIndexOfKeyCode);
        final String _tmpModuleCode;
        _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
        final int _tmpGrayVersion;
        _tmpGrayVersion = _cursor.getInt(_cursorIndexOfGrayVersion);
        // Only keyCode, moduleCode and grayVersion are read, and they are passed straight to the
        // projection's constructor.
        _item_1 = new ConfigItemProjection(_tmpKeyCode,_tmpModuleCode,_tmpGrayVersion);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
