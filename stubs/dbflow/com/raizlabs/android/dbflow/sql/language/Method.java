// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: SQL functions used as a column.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class Method {
    private Method() {
    }

    public static Property<Long> count() {
        return new Property<>(null, "COUNT(*)");
    }
}
