/*
 * Wraps one SQLite transaction over the helper's writable database. The constructor begins it, the
 * ResultCallback methods read or write through the helper inside it, and end closes it. Changes
 * are committed only if setSuccessful was called before end; otherwise they roll back.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DbTransaction implements ResultCallback {
    /**
     * Set to null by end, so any method called afterward passes null to the helper.
     */
    protected SQLiteDatabase db;
    final DbHelper helper;
    
    public DbTransaction(final DbHelper helper) {
        super();
        this.helper = helper;
        (this.db = helper.getWritableDatabase()).beginTransaction();
    }
    
    @Override
    public void setSuccessful() {
        this.db.setTransactionSuccessful();
    }
    
    @Override
    public List<JSONObject> readAll() {
        return this.helper.readAll(this.db);
    }
    
    @Override
    public void end() {
        try {
            // Commits or rolls back depending on whether setSuccessful was called; the finally
            // clears db even if this call throws.
            this.db.endTransaction();
        }
        finally {
            this.db = null;
        }
    }
    
    @Override
    public int count() {
        return this.helper.count(this.db);
    }
    
    @Override
    public JSONObject readFirst() {
        return this.helper.readFirst(this.db);
    }
    
    @Override
    public String lookup(final String s) {
        return this.helper.lookup(this.db, s);
    }

    @Override
    public void onEventsReady(final List<Event> events) {
        // Each event is inserted as JSON within the same transaction, so a rollback discards the
        // whole batch.
        for (Event event : events) {
            this.helper.insertEvent(this.db, event.toJson());
        }
    }

    @Override
    public void onPayloadReady(final List<JSONObject> batch) {
        for (JSONObject sent : batch) {
            // Deletes each sent entry; like inserts, these deletes persist only if the transaction
            // is marked successful.
            this.helper.deleteEvent(this.db, sent);
        }
    }

    @Override
    public void onSettingChanged(final String key, final String value) {
        this.helper.putSetting(this.db, key, value);
    }

    @Override
    public void onFailure(final String key) {
        // A failure for a key deletes that key's stored setting.
        this.helper.removeSetting(this.db, key);
    }
}
