/*
 * Binds ServerInfoRecord to its table through TimeDataAdapter, which builds the time and data
 * columns, the SQL text and every bind and load step.
 */
package com.cytavel.dbbundle.model.server;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps ServerInfoRecord to `server_info`, keyed by time.
 */
public final class ServerInfoRecordAdapter extends TimeDataAdapter<ServerInfoRecord> {
    public ServerInfoRecordAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, ServerInfoRecord.class, ServerInfoRecord.TABLE_NAME);
    }
}
