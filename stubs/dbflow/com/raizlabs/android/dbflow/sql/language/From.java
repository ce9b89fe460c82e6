// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: the table of a query.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class From<T> extends Where<T> {
    From(Class<T> table, IProperty[] columns, boolean delete) {
        super(table, columns, delete);
    }
}
