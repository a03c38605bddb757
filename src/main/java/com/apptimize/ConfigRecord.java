/*
 * A received config with who it was for, where it came from, when, and which tests were
 * overridden. It serializes to and from JSON field by field. The with-methods return new records
 * that change one field and keep the rest. The override ids are held as an unmodifiable copy, so
 * callers cannot change them afterwards.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config as it was received: who for, from where (name, key), when, and with which overrides.
 */
class ConfigRecord extends ExperimentState {
    private final String identity;
    private final String name;
    private final String key;
    private final long timestamp;
    private final ServerConfig config;
    private final Set<Long> overriddenTestIds;
    private final String buildVersion;
    private final boolean active;

    ConfigRecord(String identity, String name, String key, long timestamp, ServerConfig config,
            Set<Long> overriddenTestIds, String buildVersion, boolean active) {
        this.identity = identity;
        this.name = name;
        this.key = key;
        this.timestamp = timestamp;
        this.config = config;
        // The set is copied, so later changes to the caller's set do not reach the record. A null
        // set throws NullPointerException from the HashSet constructor.
        this.overriddenTestIds = Collections.unmodifiableSet(new HashSet<>(overriddenTestIds));
        this.buildVersion = buildVersion;
        this.active = active;
    }

    static ConfigRecord fromJson(JSONObject json, SdkContext context) throws JSONException {
        Set<Long> ids = new HashSet<>();
        // overrides, timestamp, config and active are required: get-methods throw JSONException
        // when they are missing. identity, name, key and build fall back to null.
        JSONArray array = json.getJSONArray("overrides");
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
        return new ConfigRecord(json.optString("identity", null), json.optString("name", null),
                json.optString("key", null), json.getLong("timestamp"),
                ServerConfig.fromJson(json.getJSONObject("config"), context), ids,
                json.optString("build", null), json.getBoolean("active"));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json, putting a null value removes the key, and fromJson's optString(..., null)
        // reads it back as null, so a null identity, name, key or build round-trips.
        json.put("identity", identity);
        json.put("name", name);
        json.put("key", key);
        json.put("timestamp", timestamp);
        json.put("config", config.toJson());
        // The id set becomes a JSON array of numbers, in the set's iteration order.
        json.put("overrides", new JSONArray(overriddenTestIds));
        json.put("build", buildVersion);
        json.put("active", active);
        return json;
    }

    /**
     * getConfig and getConfiguration return the same ServerConfig.
     */
    public BaseConfig getConfig() {
        return config;
    }

    @Override
    public BaseConfig getConfiguration() {
        return config;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the same value as getKey.
     */
    public String getDescription() {
        return key;
    }

    @Override
    public Set<Long> getOverriddenTestIds() {
        return overriddenTestIds;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public ExperimentState withIdentity(String identity) {
        // Every other field is passed through unchanged, including the timestamp.
        return new ConfigRecord(identity, name, key, timestamp, config, overriddenTestIds, buildVersion, active);
    }

    @Override
    public ExperimentState withOverrides(Set<Long> overriddenTestIds) {
        // The constructor copies the new set again, so the record never keeps the caller's set.
        return new ConfigRecord(identity, name, key, timestamp, config, overriddenTestIds, buildVersion, active);
    }
}
