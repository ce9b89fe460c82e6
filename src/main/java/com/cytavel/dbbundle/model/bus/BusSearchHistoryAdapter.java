/*
 * Binds BusSearchHistory to its table through TimeDataAdapter, which builds the time and data
 * columns, the SQL text and every bind and load step.
 */
package com.cytavel.dbbundle.model.bus;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps BusSearchHistory to `bus_search_his`, keyed by time.
 */
public final class BusSearchHistoryAdapter extends TimeDataAdapter<BusSearchHistory> {
    public BusSearchHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, BusSearchHistory.class, BusSearchHistory.TABLE_NAME);
    }
}
