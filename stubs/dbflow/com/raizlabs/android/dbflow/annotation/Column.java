// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: marks a column field.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Only name; DBFlow's Column declares more attributes.
     */
    String name() default "";
}
