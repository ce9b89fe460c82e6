/*
 * Starts DBFlow for the environment database and then checks its integrity. init registers the
 * database holder and opens the database at once. If that fails, init logs the error and does not
 * throw. checkIntegrity runs in every case, and deletes the database file when the check reports a
 * problem or throws. Errors while deleting are only logged, so none of these steps throws to the
 * caller.
 */
package com.cytavel.android.component.database;

import android.content.Context;

import com.cytavel.android.component.environment2.EnvironmentManager;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.hl_environment_managerGeneratedDatabaseHolder;

import java.io.File;

public class DatabaseInitializer {
    private static final String tag = "HLEnvironmentDBHelper";

    // Init the database and check its integrity
    public static void init(Context context) {
        FlowConfig.Builder builder = new FlowConfig.Builder(context.getApplicationContext())
                .addDatabaseHolder(hl_environment_managerGeneratedDatabaseHolder.class)
                .openDatabasesOnInit(true);
        try {
            FlowManager.init(builder.build());
        } catch (Exception e) {
            EnvironmentManager.getLogger().e(tag, "db init error: " + e);
        }
        // This runs even after a failed init; if the check then throws, the catch below deletes
        // the file.
        checkIntegrity(context);
    }

    private static void checkIntegrity(Context context) {
        try {
            if (!FlowManager.isDatabaseIntegrityOk(DatabaseConfig.databaseName)) {
                deleteDatabase(context);
            }
        } catch (Exception e) {
            deleteDatabase(context);
        }
    }

    private static void deleteDatabase(Context context) {
        try {
            // The file name is the database name plus ".db"; if the two differ, the check and the
            // delete refer to different databases.
            File dbDir = context.getDatabasePath(
                    DatabaseConfig.databaseName
                            + ".db");
            if (dbDir != null && dbDir.exists()) {
                // A failed delete is only logged, so the file that failed the check stays in
                // place.
                boolean delete = dbDir.delete();
                if (!delete) {
                    EnvironmentManager.getLogger().e(tag, "delete db failed!");
                }
            }
        } catch (Exception e) {
            EnvironmentManager.getLogger().e(tag, "delete db failed! " + e);
        }
    }
}
