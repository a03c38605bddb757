/*
 * Opens the SDK's SQLite store through one DbHelper and gives every caller a new DbTransaction
 * over it. getSession and getSettings hand out the same kind of transaction, and reset wipes all
 * data inside one.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

// The SDK's database: hands out transactions for reading (getSession) and writing (getSettings).
final class Database implements SessionListener2 {
    private final DbHelper helper;

    Database(Context context, DatabaseType type, ThreadPoolExecutor executor) {
        this.helper = new DbHelper(context, type);
        // open (and create) the database file off the caller's thread
        executor.execute(new Runnable() {
            @Override
            public void run() {
                helper.getWritableDatabase();
            }
        });
    }

    @Override
    public Listener getSession() {
        return new DbTransaction(helper);
    }

    @Override
    public ResultCallback getSettings() {
        return new DbTransaction(helper);
    }

    @Override
    public void reset() {
        DbTransaction transaction = new DbTransaction(helper);
        try {
            // setSuccessful is reached only when clear returns normally, while end runs either
            // way.
            helper.clear(transaction.db);
            transaction.setSuccessful();
        } finally {
            transaction.end();
        }
    }
}
