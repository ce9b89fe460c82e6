// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: quoting of names.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {
    /**
     * Cannot be created here, unlike DBFlow's QueryBuilder, which builds query strings.
     */
    private QueryBuilder() {
    }

    public static boolean isQuoted(String name) {
        return name != null && name.length() > 1 && name.startsWith("`") && name.endsWith("`");
    }

    /** Puts a column or table name in backquotes unless it already is, or is "*" or an expression. */
    public static String quoteIfNeeded(String name) {
        if (name == null || isQuoted(name) || name.equals("*") || name.contains("(")) {
            return name;
        }
        return "`" + name.replace(".", "`.`") + "`";
    }

    public static String stripQuotes(String name) {
        return isQuoted(name) ? name.substring(1, name.length() - 1) : name;
    }
}
