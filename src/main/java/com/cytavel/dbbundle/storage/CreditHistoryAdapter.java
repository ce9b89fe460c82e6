/*
 * Passes the model class, its table-name constant and the database definition to TimeDataAdapter.
 * All reading and writing of rows happens in that base class.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.cytavel.dbbundle.model.user.CreditHistory;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps CreditHistory to `credit_history`, keyed by time.
 */
public final class CreditHistoryAdapter extends TimeDataAdapter<CreditHistory> {
    public CreditHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, CreditHistory.class, CreditHistory.TABLE_NAME);
    }
}
