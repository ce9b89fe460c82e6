// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: the registry of databases and
// tables. init loads the generated GeneratedDatabaseHolder (when the program has one) and the holders that
// the config names; each later init adds to what is there.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    private static final String DEFAULT_HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";
    private static final DatabaseHolder GLOBAL = new DatabaseHolder();
    private static final java.util.Set<Class<?>> LOADED = new java.util.HashSet<>();
    private static Context context;

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig config) {
        context = config.getContext();
        try {
            // A missing default holder passes silently here, where DBFlow logs a warning.
            load(Class.forName(DEFAULT_HOLDER));
        } catch (ClassNotFoundException e) {
            // the program has no default holder
        }
        for (Class<? extends DatabaseHolder> holder : config.databaseHolders()) {
            load(holder);
        }
        if (config.openDatabasesOnInit()) {
            for (DatabaseDefinition definition : GLOBAL.getDatabaseDefinitions()) {
                definition.getWritableDatabase();
            }
        }
    }

    private static void load(Class<?> holderClass) {
        if (!LOADED.add(holderClass)) {
            return;
        }
        try {
            GLOBAL.add((DatabaseHolder) holderClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass, e);
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return context;
    }

    /**
     * Unknown classes, names and tables throw IllegalArgumentException here, where DBFlow throws
     * its InvalidDBConfiguration.
     */
    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = GLOBAL.getDatabase(databaseClass);
        if (definition == null) {
            throw new IllegalArgumentException("no database for " + databaseClass);
        }
        return definition;
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition definition = GLOBAL.getDatabase(databaseName);
        if (definition == null) {
            throw new IllegalArgumentException("no database named " + databaseName);
        }
        return definition;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = GLOBAL.getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("no database holds " + table);
        }
        return definition;
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        // A table whose database has no adapter for it gives null here, whereas DBFlow throws
        // InvalidDBConfiguration.
        return (ModelAdapter<T>) getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static boolean isDatabaseIntegrityOk(String databaseName) {
        return getDatabase(databaseName).isDatabaseIntegrityOk();
    }

    /** Closes every database and forgets the holders, so the next init starts afresh. */
    public static synchronized void destroy() {
        for (DatabaseDefinition definition : GLOBAL.getDatabaseDefinitions()) {
            definition.close();
        }
        GLOBAL.clear();
        LOADED.clear();
        context = null;
    }
}
