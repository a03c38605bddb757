/*
 * Creates one Database for a context, type and executor on the first request and returns that same
 * instance afterwards.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

final class LazyDatabaseProvider implements ResultProvider
{
    final Context context;
    final DatabaseType dbType;
    final ThreadPoolExecutor threadPoolExecutor;

    /**
     * Null until the first getValue call. It is read and written only inside the synchronized
     * method, so concurrent first calls cannot build two instances.
     */
    private Database database;

    LazyDatabaseProvider(Context context, DatabaseType dbType, ThreadPoolExecutor threadPoolExecutor)
    {
        this.context = context;
        this.dbType = dbType;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    @Override
    public synchronized Database getValue() // ensure everyone gets the same instance
    {
        if(database == null)
        {
            database = new Database(this.context, this.dbType, threadPoolExecutor);
        }
        return database;
    }
}
