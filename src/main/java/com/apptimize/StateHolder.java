/*
 * Caches one ConfigRecord. It loads the record from the store's session on first read and writes
 * it through the settings on every set. The loaded flag tells "not read yet" apart from a loaded
 * null, so a missing record is not looked up again until activate clears the flag. Every store
 * access ends with end in a finally block.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one config record, in memory and in the settings of a database.
 */
class StateHolder {
    private static final String TAG = StateHolder.class.getSimpleName();
    private final ResultProvider source;
    private final SdkContext context;
    private final String key;
    private ConfigRecord record;
    private boolean loaded;

    StateHolder(ResultProvider source, SdkContext context, boolean local) {
        this.source = source;
        this.context = context;
        // The local flag picks a separate key, so local and non-local records are stored side by
        // side.
        this.key = TAG + (local ? ".local" : "");
    }

    synchronized ConfigRecord getRecord() {
        if (!loaded) {
            record = read(source.getValue(), key, context);
            loaded = true;
        }
        return record;
    }

    synchronized void setRecord(ConfigRecord record) {
        this.record = record;
        loaded = true;
        save();
    }

    ExperimentState load() {
        return getRecord();
    }

    synchronized void save(ExperimentState state) {
        setRecord((ConfigRecord) state);
    }

    synchronized void save() {
        ResultCallback settings = source.getValue().getSettings();
        try {
            // A null record calls onFailure with the key instead of writing JSON.
            if (record == null) {
                settings.onFailure(key);
            } else {
                settings.onSettingChanged(key, record.toJson().toString());
            }
            // setSuccessful is skipped when toJson throws, but end still runs.
            settings.setSuccessful();
        } catch (JSONException e) {
            Logger.error(TAG, key, e);
        } finally {
            settings.end();
        }
    }

    // drops what is held in memory, so that the stored record is read again
    synchronized void activate() {
        loaded = false;
    }

    static ConfigRecord read(SessionListener2 store, String key, SdkContext context) {
        Listener session = store.getSession();
        try {
            String json = session.lookup(key);
            // A missing key gives null. Malformed JSON is logged and also gives null, so callers
            // cannot tell the two apart.
            return json == null ? null : ConfigRecord.fromJson(new JSONObject(json), context);
        } catch (JSONException e) {
            Logger.error(TAG, key, e);
            return null;
        } finally {
            session.end();
        }
    }
}
