/*
 * Passes Uinfo, its table-name constant and the database definition to TimeDataAdapter, which does
 * the mapping.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps Uinfo to `uinfo`, keyed by time.
 */
public final class UinfoAdapter extends TimeDataAdapter<Uinfo> {
    public UinfoAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, Uinfo.class, Uinfo.TABLE_NAME);
    }
}
