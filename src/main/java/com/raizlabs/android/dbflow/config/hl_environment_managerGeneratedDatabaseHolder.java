/*
 * Same pattern for a second database: the constructor creates its definition and passes this
 * holder in, keeping no reference to it.
 */
package com.raizlabs.android.dbflow.config;

/**
 * Holder of the hl_environment_manager database, added by DatabaseInitializer.
 */
public final class hl_environment_managerGeneratedDatabaseHolder extends DatabaseHolder {
  public hl_environment_managerGeneratedDatabaseHolder() {
    new HLEnvironmentManagerDatabasehl_environment_manager_Database(this);
  }
}
