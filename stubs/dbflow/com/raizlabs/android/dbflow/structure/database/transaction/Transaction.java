// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow, not served by any registry), backed by Android's SQLite: an ITransaction bound to a database;
// execute() runs it on the database's background queue, executeSync() on the calling thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.util.Log;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

public final class Transaction {
    private final ITransaction transaction;
    private final DatabaseDefinition database;

    private Transaction(Builder builder) {
        transaction = builder.transaction;
        database = builder.database;
    }

    public void execute() {
        database.getTransactionQueue().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    executeSync();
                } catch (RuntimeException e) {
                    Log.e("DBFlow", "transaction failed", e);
                }
            }
        });
    }

    public void executeSync() {
        database.executeTransaction(transaction);
    }

    public static final class Builder {
        private final ITransaction transaction;
        private final DatabaseDefinition database;

        public Builder(ITransaction transaction, DatabaseDefinition database) {
            this.transaction = transaction;
            this.database = database;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
