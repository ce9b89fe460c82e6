/*
 * Binds RideHistoryNew to its table through TimeDataAdapter, which builds the time and data
 * columns, the SQL text and every bind and load step.
 */
package com.cytavel.dbbundle.model.ride;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps RideHistoryNew to `ride_history_new`, keyed by time.
 */
public final class RideHistoryNewAdapter extends TimeDataAdapter<RideHistoryNew> {
    public RideHistoryNewAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, RideHistoryNew.class, RideHistoryNew.TABLE_NAME);
    }
}
