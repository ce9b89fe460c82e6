/*
 * Declares no mapping logic of its own. It passes the model class, its table-name constant and the
 * database definition to TimeDataAdapter, which does the work.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.cytavel.dbbundle.model.user.BadCreditHistory;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps BadCreditHistory to `bad_credit_history`, keyed by time.
 */
public final class BadCreditHistoryAdapter extends TimeDataAdapter<BadCreditHistory> {
    public BadCreditHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, BadCreditHistory.class, BadCreditHistory.TABLE_NAME);
    }
}
