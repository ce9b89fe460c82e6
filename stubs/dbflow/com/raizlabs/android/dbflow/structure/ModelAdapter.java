// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: maps one model class to its table
// (the project's generated adapters fill in the SQL and bindings) and saves, updates, deletes and loads rows.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract IProperty[] getAllColumnProperties();

    public abstract BaseProperty getProperty(String columnName);

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToContentValues(ContentValues values, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract ConditionGroup getPrimaryConditionClause(T model);

    public abstract T newInstance();

    public abstract String getCompiledStatementQuery();

    public abstract String getCreationQuery();

    public abstract String getInsertStatementQuery();

    /** Tables with an autoincrement key override these. */
    public void updateAutoIncrement(T model, Number id) {
    }

    public Number getAutoIncrementingId(T model) {
        return null;
    }

    public String getAutoIncrementingColumnName() {
        return null;
    }

    private DatabaseWrapper database() {
        return databaseDefinition.getWritableDatabase();
    }

    public boolean exists(T model) {
        return exists(model, database());
    }

    /** Updates the row with the model's key, or inserts it when there is none. */
    public boolean save(T model) {
        return exists(model) ? update(model) : insert(model) > -1;
    }

    /**
     * Insert, update and delete here send no model-change notice, whereas DBFlow notifies its
     * registered model listeners after each.
     */
    public long insert(T model) {
        DatabaseStatement statement = database().compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            long id = statement.executeInsert();
            if (id > -1) {
                updateAutoIncrement(model, id);
            }
            return id;
        } finally {
            statement.close();
        }
    }

    public boolean update(T model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        List<Object> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        getPrimaryConditionClause(model).appendConditionToQuery(where, args);
        // Always uses CONFLICT_ABORT, whereas DBFlow uses the update conflict action the table
        // declares, which defaults to abort.
        return database().updateWithOnConflict(getTableName(), values, where.toString(), strings(args),
                SQLiteDatabase.CONFLICT_ABORT) > 0;
    }

    public boolean delete(T model) {
        List<Object> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        getPrimaryConditionClause(model).appendConditionToQuery(where, args);
        // The model's autoincrement id is left as it was, whereas DBFlow resets it to 0 after a
        // delete.
        return database().delete(getTableName(), where.toString(), strings(args)) > 0;
    }

    private static String[] strings(List<Object> args) {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object arg = args.get(i);
            out[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return out;
    }
}
