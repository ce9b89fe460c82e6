// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: a column of a table.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    /** The column's name as the cursor holds it. */
    String getCursorKey();

    /** The column's name quoted for SQL. */
    String getQuery();

    Class<?> getTable();
}
