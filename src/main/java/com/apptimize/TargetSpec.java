/*
 * A value copied from a VariantRecord: test id, variant id and phase. As a ListEntry it reports
 * the variant id as its start and the phase as its end. toJson writes all three fields even when
 * one of them is -1.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// a test's variant and phase as events carry them; -1 marks a value that is not known
final class TargetSpec implements ListEntry {
    private final long id;
    private final long variantId;
    private final long phase;

    TargetSpec(VariantRecord record) {
        this.id = record.testId;
        this.variantId = record.variantId;
        this.phase = record.phase;
    }

    long getId() {
        return id;
    }

    @Override
    public long getStart() {
        return variantId;
    }

    @Override
    public long getEnd() {
        return phase;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("testId", id);
        json.put("variantId", variantId);
        json.put("phase", phase);
        return json;
    }
}
