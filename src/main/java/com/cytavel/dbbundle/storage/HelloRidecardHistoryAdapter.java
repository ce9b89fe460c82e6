/*
 * Declares no mapping logic of its own. It gives TimeDataAdapter the model class, its table-name
 * constant and the database definition, and the base class performs every read and write.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.cytavel.dbbundle.model.user.HelloRidecardHistory;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps HelloRidecardHistory to `hello_ridecard_history`, keyed by time.
 */
public final class HelloRidecardHistoryAdapter extends TimeDataAdapter<HelloRidecardHistory> {
    public HelloRidecardHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, HelloRidecardHistory.class, HelloRidecardHistory.TABLE_NAME);
    }
}
