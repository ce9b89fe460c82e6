/*
 * Hands only the model class and its table name to TimeDataAdapter, which holds the actual column
 * mapping. The database definition is passed straight through to it.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.cytavel.dbbundle.model.user.AliRidecardHistory;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps AliRidecardHistory to `ali_ridecard_history`, keyed by time.
 */
public final class AliRidecardHistoryAdapter extends TimeDataAdapter<AliRidecardHistory> {
    public AliRidecardHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, AliRidecardHistory.class, AliRidecardHistory.TABLE_NAME);
    }
}
