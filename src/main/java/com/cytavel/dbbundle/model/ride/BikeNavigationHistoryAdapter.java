/*
 * Binds BikeNavigationHistory to its table through TimeDataAdapter, which builds the time and data
 * columns, the SQL text and every bind and load step.
 */
package com.cytavel.dbbundle.model.ride;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps BikeNavigationHistory to `bike_navigation_history`, keyed by time.
 */
public final class BikeNavigationHistoryAdapter extends TimeDataAdapter<BikeNavigationHistory> {
    public BikeNavigationHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, BikeNavigationHistory.class, BikeNavigationHistory.TABLE_NAME);
    }
}
