/*
 * Describes a persistent DBFlow database named hl_environment_manager at schema version 1, holding
 * one table, server_info, mapped to ServerInfo. The constructor registers that model with the
 * holder and fills the definition's model, table-name and adapter maps for it. The overrides fix
 * the database's settings, with foreign keys, backups and consistency checks all off.
 */
package com.raizlabs.android.dbflow.config;

import com.cytavel.android.component.database.DatabaseConfig;
import com.cytavel.android.component.database.model.ServerInfo;
import com.cytavel.android.component.database.model.ServerInfoAdapter;

public final class HLEnvironmentManagerDatabasehl_environment_manager_Database extends DatabaseDefinition {

  public HLEnvironmentManagerDatabasehl_environment_manager_Database(DatabaseHolder holder) {
    holder.putDatabaseForTable(ServerInfo.class, this);
    models.add(ServerInfo.class);
    modelTableNames.put("server_info", ServerInfo.class);
    modelAdapters.put(ServerInfo.class, new ServerInfoAdapter(holder, this));
  }

  @Override
  public final Class getAssociatedDatabaseClassFile() {
    return DatabaseConfig.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    return "hl_environment_manager";
  }

  @Override
  public final int getDatabaseVersion() {
    // Version 1 is the first schema, and this constructor registers no migrations to go with it.
    return 1;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }
}
