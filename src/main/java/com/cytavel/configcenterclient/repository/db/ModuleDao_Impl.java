/*
 * Persists config center modules as rows of module code, app version, data version and sign, and
 * reads them back as ModuleItem objects. Saves go through one insertion adapter, whose bind maps
 * each null string field to SQL NULL, whether one item or a batch is saved. Reads run a pooled
 * query and map the four columns by name onto a new ModuleItem through its setters.
 */
package com.cytavel.configcenterclient.repository.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytavel.configcenterclient.core.ModuleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO for the `modules` table, keyed by `moduleCode`. Every method runs synchronously
 * on the calling thread and must not run inside a suspending transaction.
 */
@SuppressWarnings("unchecked")
public final class ModuleDao_Impl implements ModuleDao {
    /**
     * Owns every transaction and compiled statement here; both adapters are bound to it.
     */
    private final RoomDatabase __db;
    /**
     * Held as a raw type, so the compiler does not check what is passed to insert, while the bind
     * below expects a ModuleItem.
     */
    private final EntityInsertionAdapter __insertionAdapterOfModuleItem;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfModuleItem;

    public ModuleDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfModuleItem = new EntityInsertionAdapter<ModuleItem>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row whose `moduleCode` already exists is replaced
                // whole, so saving is an upsert keyed by module code.
                return "INSERT OR REPLACE INTO `modules`(`moduleCode`,`appVersion`,`dataVersion`,`sign`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ModuleItem value) {
                // SQLite placeholders are 1-based. A null module code binds SQL NULL rather than
                // throwing.
                if (value.getModuleCode() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getModuleCode());
                }
                // appVersion and sign follow the same null rule as moduleCode.
                if (value.getAppVersion() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAppVersion());
                }
                // dataVersion is a primitive, so it is always bound and can never be NULL in the
                // stored row.
                stmt.bindLong(3, value.getDataVersion());
                if (value.getSign() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSign());
                }
            }
        };
        this.__deletionAdapterOfModuleItem = new EntityDeletionOrUpdateAdapter<ModuleItem>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by module code only, so the other fields of the passed item do
                // not affect which row is deleted.
                return "DELETE FROM `modules` WHERE `moduleCode` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ModuleItem value) {
                if (value.getModuleCode() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getModuleCode());
                }
            }
        };
    }

    @Override
    public void saveModules(ModuleItem... modules) {
        // This throws if the caller is in a suspending transaction, because a blocking transaction
        // here could deadlock it.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // The batch is bound and executed item by item on one compiled statement, so an empty
        // array writes nothing, and when two items share a module code the later one is what stays
        // stored.
        try {
            // All items are written in one transaction, so any failure rolls back the whole batch.
            __insertionAdapterOfModuleItem.insert(modules);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * This method runs the insertion adapter, so it writes the row, replacing any existing row
     * with this module code.
     */
    @Override
    public void saveModule(ModuleItem module) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Follows the same transaction pattern as saveModules, with one item.
            __insertionAdapterOfModuleItem.insert(module);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ModuleItem> getAllModules() {
        final String _sql = "SELECT * FROM modules";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Indexes are resolved once before the loop rather than per row, and
            // getColumnIndexOrThrow throws if the table lacks a column.
            final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfDataVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "dataVersion");
            final int _cursorIndexOfSign = CursorUtil.getColumnIndexOrThrow(_cursor, "sign");
            // The list is presized to the row count. An empty table returns an empty list, never
            // null.
            final List<ModuleItem> _result = new ArrayList<ModuleItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ModuleItem _item;
                // Each row becomes a new ModuleItem filled through setters, so ModuleItem needs a
                // no-argument constructor and these four setters.
                _item = new ModuleItem();
                final String _tmpModuleCode;
                // getString returns null for a NULL column, which matches the NULL that bind
                // stores for a null field.
                _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
                _item.setModuleCode(_tmpModuleCode);
                final String _tmpAppVersion;
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                _item.setAppVersion(_tmpAppVersion);
                final int _tmpDataVersion;
                // The value is read as an int, so a stored value wider than 32 bits would be
                // truncated.
                _tmpDataVersion = _cursor.getInt(_cursorIndexOfDataVersion);
                _item.setDataVersion(_tmpDataVersion);
                final String _tmpSign;
                _tmpSign = _cursor.getString(_cursorIndexOfSign);
                _item.setSign(_tmpSign);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement is released on every path, including
            // when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ModuleItem getModule(String moduleCode) {
        // A null code binds NULL, and `= NULL` matches no row in SQL, so a null argument always
        // yields null.
        final String _sql = "SELECT * FROM modules where moduleCode = ?";
        // A pooled query sized for one argument, released in finally on every path.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (moduleCode == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, moduleCode);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfModuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleCode");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfDataVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "dataVersion");
            final int _cursorIndexOfSign = CursorUtil.getColumnIndexOrThrow(_cursor, "sign");
            final ModuleItem _result;
            // Only the first matching row is used, and null is returned when none exists.
            if (_cursor.moveToFirst()) {
                // Uses the same column mapping as getAllModules, so any change to the columns must
                // be made in both.
                _result = new ModuleItem();
                final String _tmpModuleCode;
                _tmpModuleCode = _cursor.getString(_cursorIndexOfModuleCode);
                _result.setModuleCode(_tmpModuleCode);
                final String _tmpAppVersion;
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                _result.setAppVersion(_tmpAppVersion);
                final int _tmpDataVersion;
                _tmpDataVersion = _cursor.getInt(_cursorIndexOfDataVersion);
                _result.setDataVersion(_tmpDataVersion);
                final String _tmpSign;
                _tmpSign = _cursor.getString(_cursorIndexOfSign);
                _result.setSign(_tmpSign);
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
