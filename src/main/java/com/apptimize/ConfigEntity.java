/*
 * Abstract contract for a config unit: serialize itself to JSON and report its names, rollout
 * percentage and target flags.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

// A unit of the downloaded config: its names, rollout percentage and targets.
public abstract class ConfigEntity {
    public abstract JSONObject toJson();

    public abstract List<Flags> getTargets();

    public abstract int getPercentage();

    public abstract List<String> getNames();
}
