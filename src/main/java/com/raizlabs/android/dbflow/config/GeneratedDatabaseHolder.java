/*
 * Builds the single database definition this holder carries, passing the holder itself to it.
 */
package com.raizlabs.android.dbflow.config;

/**
 * The default holder that FlowManager.init loads: the mainNew database.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new MainNewDatabasemainNew_Database(this);
  }
}
