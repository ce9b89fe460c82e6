/*
 * Supplies TimeDataAdapter with the class declared beside it and that class's table-name constant.
 * The database definition is passed through unchanged.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps HelloTimescardHistory to `hello_timescard_history`, keyed by time.
 */
public final class HelloTimescardHistoryAdapter extends TimeDataAdapter<HelloTimescardHistory> {
    public HelloTimescardHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, HelloTimescardHistory.class, HelloTimescardHistory.TABLE_NAME);
    }
}
