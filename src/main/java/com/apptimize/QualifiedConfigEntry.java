/*
 * Variable with an extra qualifier string, which toJson adds under the "qualifier" key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class QualifiedConfigEntry extends Variable {
    static final String QUALIFIER = "qualifier";

    private final String qualifier;

    QualifiedConfigEntry(String type, Object value, boolean isDefault, String qualifier) {
        super(type, value, isDefault);
        this.qualifier = qualifier;
    }

    String getQualifier() {
        return this.qualifier;
    }

    @Override
    JSONObject toJson() {
        try {
            // org.json drops the key when the qualifier is null; a JSONException here becomes an
            // IllegalStateException.
            return super.toJson().put(QUALIFIER, qualifier);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
