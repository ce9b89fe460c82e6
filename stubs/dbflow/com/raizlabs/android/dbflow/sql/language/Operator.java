// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: one condition on a column, such as
// `time` < ?. Values are bound as parameters; a null value is written as NULL.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final String column;
    private final String operation;
    private final Object value;

    public Operator(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(column).append(' ').append(operation).append(' ');
        if (value == null) {
            sql.append("NULL");
        } else {
            // Bound as ? here; DBFlow writes values into the SQL text.
            sql.append('?');
            args.add(value);
        }
    }
}
