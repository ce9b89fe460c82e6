// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: one database, filled in by its
// generated subclass (tables, adapters, migrations, name, version). The file is "<name>.db"; a new file gets
// every table, an older one the migrations of each version above its own, in order.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DatabaseDefinition {
    protected final Map<Integer, List<Migration>> migrationMap = new HashMap<>();
    protected final List<Class<?>> models = new ArrayList<>();
    protected final Map<String, Class<?>> modelTableNames = new HashMap<>();
    protected final Map<Class<?>, ModelAdapter> modelAdapters = new LinkedHashMap<>();

    private SQLiteOpenHelper helper;
    private DatabaseWrapper wrapper;
    private ExecutorService transactionQueue;

    public abstract Class getAssociatedDatabaseClassFile();

    public abstract boolean isForeignKeysSupported();

    /**
     * Neither backupEnabled nor areConsistencyChecksEnabled is read in this stub, whereas DBFlow's
     * helper uses them to keep a backup copy of the file and to check integrity when the database
     * opens.
     */
    public abstract boolean backupEnabled();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public abstract boolean isInMemory();

    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    public List<Class<?>> getModelClasses() {
        return models;
    }

    public ModelAdapter getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    public Class<?> getModelClassForName(String tableName) {
        return modelTableNames.get(tableName);
    }

    public Map<Integer, List<Migration>> getMigrations() {
        return migrationMap;
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) {
            helper = new SQLiteOpenHelper(FlowManager.getContext(), isInMemory() ? null : getDatabaseFileName(),
                    null, getDatabaseVersion()) {
                @Override
                public void onConfigure(SQLiteDatabase db) {
                    db.setForeignKeyConstraintsEnabled(isForeignKeysSupported());
                }

                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(new DatabaseWrapper(db));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DatabaseWrapper database = new DatabaseWrapper(db);
                    createTables(database);
                    migrate(database, oldVersion, newVersion);
                }
            };
            wrapper = new DatabaseWrapper(helper.getWritableDatabase());
        }
        return wrapper;
    }

    private void createTables(DatabaseWrapper database) {
        for (ModelAdapter adapter : modelAdapters.values()) {
            database.execSQL(adapter.getCreationQuery());
        }
    }

    /**
     * Only the registered Migration objects run here; DBFlow's helper also runs the SQL files it
     * finds for each version under the assets migrations folder of the database.
     */
    private void migrate(DatabaseWrapper database, int oldVersion, int newVersion) {
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            List<Migration> migrations = migrationMap.get(version);
            if (migrations == null) {
                continue;
            }
            for (Migration migration : migrations) {
                migration.onPreMigrate();
                migration.migrate(database);
                migration.onPostMigrate();
            }
        }
    }

    /** Runs the work in one transaction on the calling thread. */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper database = getWritableDatabase();
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    /** The single background thread that async saves and transactions of this database run on. */
    public synchronized ExecutorService getTransactionQueue() {
        if (transactionQueue == null) {
            transactionQueue = Executors.newSingleThreadExecutor();
        }
        return transactionQueue;
    }

    public boolean isDatabaseIntegrityOk() {
        return getWritableDatabase().getDatabase().isDatabaseIntegrityOk();
    }

    public synchronized void close() {
        if (transactionQueue != null) {
            transactionQueue.shutdown();
            transactionQueue = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
            wrapper = null;
        }
    }
}
