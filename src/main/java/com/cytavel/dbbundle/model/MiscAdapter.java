/*
 * Supplies TimeDataAdapter with MiscRecord's class and table name; every mapping step, from
 * binding to the creation query, comes from that base.
 */
package com.cytavel.dbbundle.model;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps MiscRecord to `misc`, keyed by time.
 */
public final class MiscAdapter extends TimeDataAdapter<MiscRecord> {
    public MiscAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, MiscRecord.class, MiscRecord.TABLE_NAME);
    }
}
