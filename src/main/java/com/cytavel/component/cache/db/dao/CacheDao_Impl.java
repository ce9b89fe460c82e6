/*
 * Reads and writes cache rows keyed by main key, sub key and space through Room's database object.
 * Each write runs in its own transaction. Each delete reuses one pooled compiled statement. Reads
 * acquire a pooled query, walk a cursor and hand each row to readEntity. The three converter
 * fields turn content, last access time and strategy into their column forms and back, and both
 * the insert binding and readEntity use them, so a change to one direction must be mirrored in the
 * other. Every method blocks the calling thread and asserts it is not inside a suspending
 * transaction.
 */
package com.cytavel.component.cache.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytavel.component.cache.db.converter.ContentModelConverter;
import com.cytavel.component.cache.db.converter.DateConverter;
import com.cytavel.component.cache.db.converter.StringListConverter;
import com.cytavel.component.cache.db.entity.CacheEntity;
import com.cytavel.component.cache.db.entity.ContentModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for cache_table, in the form Room generates for CacheDao: content, access time and strategy
 * go through the database's type converters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDao_Impl implements CacheDao {
  // Database that owns every statement and transaction here; the constructor binds the adapter and
  // the shared statements to it.
  private final RoomDatabase __db;

  // Binds a CacheEntity's seven fields, in column order, to the INSERT OR REPLACE statement built
  // below.
  private final EntityInsertionAdapter<CacheEntity> __insertionAdapterOfCacheEntity;

  // The converters are created once per DAO, and the same instances serve writing in bind and
  // reading in readEntity.
  private final ContentModelConverter __contentModelConverter = new ContentModelConverter();

  private final DateConverter __dateConverter = new DateConverter();

  private final StringListConverter __stringListConverter = new StringListConverter();

  // Each shared statement compiles its SQL once and is handed out by acquire and returned by
  // release, so every use releases it in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMainKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheEntity = new EntityInsertionAdapter<CacheEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes the insert an upsert: a row that clashes on the primary or a unique key
        // is deleted and the new one written, so insertEntity does not fail on a repeated key.
        return "INSERT OR REPLACE INTO `cache_table`(`main_key`,`sub_key`,`space`,`content`,`version`,`last_access_time`,`strategy`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheEntity value) {
        // Placeholders are 1-based and follow the column list above. Keys, space and content go
        // through bindString, which does not accept null, so those values must be present.
        stmt.bindString(1, value.getMainKey());
        stmt.bindString(2, value.getSubKey());
        stmt.bindString(3, value.getSpaceName());
        stmt.bindString(4, __contentModelConverter.toJson(value.getContent()));
        stmt.bindLong(5, value.getVersion());
        // Access time is stored as the long from the date converter and read back through toDate
        // in readEntity.
        stmt.bindLong(6, __dateConverter.toTimestamp(value.getLastAccessTime()));
        // Strategy is the only column here that can be stored as NULL: when the joined string is
        // null, SQL NULL is bound instead.
        final String _tmp = __stringListConverter.joinStrings(value.getStrategy());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM cache_table where main_key = ? and sub_key = ? and space = ?";
      }
    };
    this.__preparedStmtOfDeleteByMainKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete FROM cache_table where main_key = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete FROM cache_table";
      }
    };
  }

  @Override
  public long insertEntity(CacheEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite row id of the written row.
      long _result = __insertionAdapterOfCacheEntity.insertAndReturnId(entity);
      // Without this call, the endTransaction in finally rolls the insert back, which is what
      // happens when the insert throws.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CacheEntity findEntity(String mainKey, String subKey, String space) {
    final String _sql = "SELECT * FROM cache_table where main_key = ? and sub_key = ? and space = ?";
    // acquire takes a pooled query sized for three arguments, and the release in finally returns
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindString(1, mainKey);
    _statement.bindString(2, subKey);
    _statement.bindString(3, space);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Only the first match is read; with no matching row the method returns null.
      return _cursor.moveToFirst() ? readEntity(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteEntity(String mainKey, String subKey, String space) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts and released after
    // it ends, on every path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntity.acquire();
    _stmt.bindString(1, mainKey);
    _stmt.bindString(2, subKey);
    _stmt.bindString(3, space);
    __db.beginTransaction();
    try {
      // The result is the number of rows deleted, which is zero when no row matched all three
      // keys.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEntity.release(_stmt);
    }
  }

  @Override
  public int deleteByMainKey(String mainKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMainKey.acquire();
    _stmt.bindString(1, mainKey);
    __db.beginTransaction();
    try {
      // The result counts the rows removed for this main key across every sub key and space, and
      // is zero if there were none.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMainKey.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The delete count is discarded, so this method reports nothing about how many rows were
      // removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<CacheEntity> findAll() {
    final String _sql = "SELECT * FROM cache_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The list is presized to the row count; an empty table yields an empty list, not null.
      final List<CacheEntity> _result = new ArrayList<CacheEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds one CacheEntity from the cursor's current row. Column indexes are looked up by name on
  // every row, and getColumnIndexOrThrow throws if a column is missing. The three converted fields
  // are read first, then passed with the raw key, space and version columns to the constructor in
  // its parameter order.
  private CacheEntity readEntity(Cursor _cursor) {
    final ContentModel _content = __contentModelConverter.fromJson(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "content")));
    final Date _lastAccessTime = __dateConverter.toDate(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "last_access_time")));
    // A NULL strategy column reaches splitString as null, which is the counterpart of the NULL
    // binding in the insert.
    final List<String> _strategy = __stringListConverter.splitString(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "strategy")));
    return new CacheEntity(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "main_key")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sub_key")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "space")),
        _content,
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "version")),
        _lastAccessTime,
        _strategy);
  }
}
