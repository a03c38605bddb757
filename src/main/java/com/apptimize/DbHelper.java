/*
 * Creates and queries the two tables behind Database. The events table holds JSON text in insert
 * order by autoincrement id, and the settings table maps a text key to a text value. Each method
 * takes the SQLiteDatabase of a transaction opened elsewhere, so several calls can share one
 * transaction. Reads always return events oldest first.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// The SDK's SQLite database: stored events (as JSON text, in order) and string settings by key.
class DbHelper extends SQLiteOpenHelper {
    static final String TAG = DbHelper.class.getSimpleName();
    private static final String DB_NAME = Database.class.getName();
    private static final String EVENTS = "events";
    private static final String SETTINGS = "settings";

    DbHelper(Context context, DatabaseType type) {
        // A null name gives SQLiteOpenHelper's in-memory database; FILE uses Database's class name
        // as the file name, at fixed version 1.
        super(context, type == DatabaseType.MEMORY ? null : DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, losing stored events and settings, then recreates
        // them empty.
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL("DROP TABLE IF EXISTS settings");
        onCreate(db);
    }

    List<JSONObject> readAll(SQLiteDatabase db) {
        return read(db, null);
    }

    JSONObject readFirst(SQLiteDatabase db) {
        // Limit "1" with read's id ordering yields the oldest event, or null when the table is
        // empty or that oldest row fails to parse.
        List<JSONObject> first = read(db, "1");
        return first.isEmpty() ? null : first.get(0);
    }

    int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, EVENTS);
    }

    String lookup(SQLiteDatabase db, String key) {
        Cursor cursor = db.query(SETTINGS, new String[] {"value"}, "key = ?", new String[] {key}, null, null, null);
        try {
            // Returns null both when the key is absent and when its stored value is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    void insertEvent(SQLiteDatabase db, JSONObject event) {
        ContentValues values = new ContentValues();
        // kept in the form the pending events are read back in, so that a sent one is found again to delete
        values.put("json", new PropertyMap(event).toJson().toString());
        db.insert(EVENTS, null, values);
    }

    void deleteEvent(SQLiteDatabase db, JSONObject event) {
        // Only the oldest row whose text equals event.toString() exactly is deleted, so two
        // identical stored events need two calls.
        db.delete(EVENTS, "id IN (SELECT id FROM events WHERE json = ? ORDER BY id LIMIT 1)", new String[] {event.toString()});
    }

    void putSetting(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE on the key primary key overwrites an existing value instead of failing.
        db.insertWithOnConflict(SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void removeSetting(SQLiteDatabase db, String key) {
        db.delete(SETTINGS, "key = ?", new String[] {key});
    }

    void clear(SQLiteDatabase db) {
        db.delete(EVENTS, null, null);
        db.delete(SETTINGS, null, null);
    }

    private List<JSONObject> read(SQLiteDatabase db, String limit) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        Cursor cursor = db.query(EVENTS, new String[] {"json"}, null, null, null, null, "id", limit);
        try {
            while (cursor.moveToNext()) {
                try {
                    rows.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    // A row that isn't valid JSON is logged with its text and left out, so the
                    // list can be shorter than count().
                    Logger.exception(TAG, cursor.getString(0), e);
                }
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
