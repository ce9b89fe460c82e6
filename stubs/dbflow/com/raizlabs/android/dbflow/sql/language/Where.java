// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: a SELECT or DELETE on one
// table with its conditions, order, limit and offset; it runs on the table's database.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final Class<T> table;
    private final IProperty[] columns;
    private final boolean delete;
    private final ConditionGroup conditions = ConditionGroup.clause();
    private final List<String> orderBy = new ArrayList<>();
    private int limit = -1;
    private int offset = -1;

    Where(Class<T> table, IProperty[] columns, boolean delete) {
        this.table = table;
        this.columns = columns;
        this.delete = delete;
    }

    public Where<T> where(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            conditions.and(operator);
        }
        return this;
    }

    public Where<T> and(SQLOperator operator) {
        conditions.and(operator);
        return this;
    }

    public Where<T> or(SQLOperator operator) {
        conditions.or(operator);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Where<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    private String tableName() {
        return FlowManager.getModelAdapter(table).getTableName();
    }

    private void appendWhere(StringBuilder sql, List<Object> args) {
        if (!conditions.isEmpty()) {
            StringBuilder clause = new StringBuilder();
            conditions.appendConditionToQuery(clause, args);
            sql.append(" WHERE ").append(clause);
        }
    }

    private String selectQuery(String what, List<Object> args) {
        StringBuilder sql = new StringBuilder("SELECT ").append(what).append(" FROM ").append(tableName());
        appendWhere(sql, args);
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(android.text.TextUtils.join(", ", orderBy));
        }
        if (limit >= 0 || offset >= 0) {
            // With only an offset set this still writes LIMIT -1, which SQLite reads as no limit,
            // while DBFlow writes OFFSET alone.
            sql.append(" LIMIT ").append(limit);
        }
        if (offset >= 0) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    private String columnList() {
        if (columns == null || columns.length == 0) {
            return "*";
        }
        List<String> names = new ArrayList<>();
        for (IProperty column : columns) {
            names.add(QueryBuilder.quoteIfNeeded(column.getQuery()));
        }
        return android.text.TextUtils.join(",", names);
    }

    static String[] toStrings(List<Object> args) {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object arg = args.get(i);
            out[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return out;
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    public List<T> queryList() {
        return queryList(database());
    }

    public List<T> queryList(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = selectQuery(columnList(), args);
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> models = new ArrayList<>();
        try (Cursor cursor = wrapper.rawQuery(sql, toStrings(args))) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    public T querySingle() {
        // A limit set earlier is kept here, whereas DBFlow's querySingle always sets the limit to
        // 1.
        if (limit < 0) {
            limit = 1;
        }
        List<T> models = queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    public long count() {
        return count(database());
    }

    public long count(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName());
        appendWhere(sql, args);
        try (Cursor cursor = wrapper.rawQuery(sql.toString(), toStrings(args))) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /** Runs a DELETE (or a SELECT whose rows are not read). */
    public void execute() {
        execute(database());
    }

    public void execute(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        if (delete) {
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(tableName());
            appendWhere(sql, args);
            wrapper.execSQL(sql.toString(), args.toArray());
        } else {
            wrapper.rawQuery(selectQuery(columnList(), args), toStrings(args)).close();
        }
    }

    /** Runs execute() on the database's background queue. */
    public AsyncQuery async() {
        return new AsyncQuery();
    }

    /**
     * Only execute exists here; DBFlow's AsyncQuery also takes result, success and error
     * callbacks.
     */
    public final class AsyncQuery {
        public void execute() {
            final DatabaseDefinition definition = FlowManager.getDatabaseForTable(table);
            definition.getTransactionQueue().execute(new Runnable() {
                @Override
                public void run() {
                    Where.this.execute(definition.getWritableDatabase());
                }
            });
        }
    }
}
