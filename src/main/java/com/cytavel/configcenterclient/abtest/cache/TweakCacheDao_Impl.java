/*
 * Stores one cached result and md5 per pair of module code and key code, with insert-or-replace,
 * update, delete and single-row lookup. Each write runs in its own transaction on the calling
 * thread. Reads use a pooled query that is released together with its cursor. insert and update
 * bind the same four columns in the same order, and update binds the two key columns again for its
 * WHERE clause.
 */
package com.cytavel.configcenterclient.abtest.cache;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * DAO for the tweakCache table (moduleCode, keyCode, result, md5), in the form Room generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TweakCacheDao_Impl implements TweakCacheDao {
  private final RoomDatabase __db;

  // INSERT OR REPLACE swaps out a row that clashes on the primary or a unique key, so insert does
  // not fail on a repeated key.
  private final EntityInsertionAdapter<TweakCache> __insertionAdapterOfTweakCache;

  // Matches rows by the moduleCode and keyCode carried in the entity itself and writes those same
  // values back, so an update cannot move a row to new keys.
  private final EntityDeletionOrUpdateAdapter<TweakCache> __updateAdapterOfTweakCache;

  private final SharedSQLiteStatement __preparedStmtOfRemove;

  public TweakCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTweakCache = new EntityInsertionAdapter<TweakCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tweakCache`(`moduleCode`,`keyCode`,`result`,`md5`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TweakCache value) {
        // All four values go through bindString, which does not accept null, so every field must
        // be set.
        stmt.bindString(1, value.getModuleCode());
        stmt.bindString(2, value.getKeyCode());
        stmt.bindString(3, value.getResult());
        stmt.bindString(4, value.getMd5());
      }
    };
    this.__updateAdapterOfTweakCache = new EntityDeletionOrUpdateAdapter<TweakCache>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation aborts this statement and throws, and the
        // transaction in update is then rolled back.
        return "UPDATE OR ABORT `tweakCache` SET `moduleCode` = ?,`keyCode` = ?,`result` = ?,`md5` = ? WHERE `moduleCode` = ? AND `keyCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TweakCache value) {
        stmt.bindString(1, value.getModuleCode());
        stmt.bindString(2, value.getKeyCode());
        stmt.bindString(3, value.getResult());
        stmt.bindString(4, value.getMd5());
        // Placeholders 5 and 6 repeat the key for the WHERE clause.
        stmt.bindString(5, value.getModuleCode());
        stmt.bindString(6, value.getKeyCode());
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM tweakCache WHERE moduleCode = ? AND keyCode = ?";
      }
    };
  }

  @Override
  public long insert(TweakCache tweakCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned to the written row.
      long _result = __insertionAdapterOfTweakCache.insertAndReturnId(tweakCache);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(TweakCache tweakCache) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, so 0 means no row had this module code and key
      // code.
      _total += __updateAdapterOfTweakCache.handle(tweakCache);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(String moduleCode, String keyCode) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound outside the transaction and always released in finally,
    // so the shared statement can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
    _stmt.bindString(1, moduleCode);
    _stmt.bindString(2, keyCode);
    __db.beginTransaction();
    try {
      // The delete count is discarded, so removing a pair that does not exist is a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemove.release(_stmt);
    }
  }

  @Override
  public TweakCache queryByKey(String moduleCode, String keyCode) {
    final String _sql = "SELECT * FROM tweakCache WHERE moduleCode = ? AND keyCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, moduleCode);
    _statement.bindString(2, keyCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are resolved by column name once per query, and a missing column throws.
      final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
      final int _cursorIndexOfKeyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "keyCode");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final TweakCache _result;
      // At most the first row is read; with no match the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new TweakCache(_cursor.getString(_cursorIndexOfModuleCode),
            _cursor.getString(_cursorIndexOfKeyCode), _cursor.getString(_cursorIndexOfResult),
            _cursor.getString(_cursorIndexOfMd5));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
