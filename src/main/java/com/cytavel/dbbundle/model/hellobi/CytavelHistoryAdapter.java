/*
 * Binds CytavelHistory to its table through TimeDataAdapter, which builds the time and data
 * columns, the SQL text and every bind and load step.
 */
package com.cytavel.dbbundle.model.hellobi;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps CytavelHistory to `hellobi_history`, keyed by time.
 */
public final class CytavelHistoryAdapter extends TimeDataAdapter<CytavelHistory> {
    public CytavelHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, CytavelHistory.class, CytavelHistory.TABLE_NAME);
    }
}
