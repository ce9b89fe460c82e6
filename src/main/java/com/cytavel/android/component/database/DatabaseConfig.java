/*
 * Declares the DBFlow database that holds the server_info table, with its file name and schema
 * version.
 */
package com.cytavel.android.component.database;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = DatabaseConfig.databaseName, version = DatabaseConfig.databaseVersion)
public class DatabaseConfig {

    public static final String databaseName = "hl_environment_manager";

    public static final int databaseVersion = 1;

}
