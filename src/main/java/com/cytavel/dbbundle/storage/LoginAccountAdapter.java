/*
 * Gives TimeDataAdapter the LoginAccount class and its table-name constant; the base class does
 * all the row mapping.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.TimeDataAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Maps LoginAccount to `login_account`, keyed by time.
 */
public final class LoginAccountAdapter extends TimeDataAdapter<LoginAccount> {
    public LoginAccountAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition, LoginAccount.class, LoginAccount.TABLE_NAME);
    }
}
