// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: a typed column that builds conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> extends BaseProperty {

    public Property(Class<?> table, String name) {
        super(table, name);
    }

    public Operator<T> eq(T value) {
        return new Operator<>(getQuery(), "=", value);
    }

    public Operator<T> is(T value) {
        return eq(value);
    }

    public Operator<T> notEq(T value) {
        return new Operator<>(getQuery(), "!=", value);
    }

    public Operator<T> lessThan(T value) {
        return new Operator<>(getQuery(), "<", value);
    }

    public Operator<T> lessThanOrEq(T value) {
        return new Operator<>(getQuery(), "<=", value);
    }

    public Operator<T> greaterThan(T value) {
        return new Operator<>(getQuery(), ">", value);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return new Operator<>(getQuery(), ">=", value);
    }

    public Operator<T> like(String pattern) {
        return new Operator<>(getQuery(), "LIKE", pattern);
    }
}
