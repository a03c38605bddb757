/*
 * An event of type VARIANT that carries a test id and a TargetSpec, both taken from the builder's
 * id and callback.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TargetEvent extends Event {
    private final long id;
    private final TargetSpec target;

    public static LongKeyedBuilder<?> factory() {
        return new LongBuilderImpl(EventType.VARIANT);
    }

    protected TargetEvent(LongKeyedBuilder<?> builder) {
        super(builder);
        this.id = builder.id;
        this.target = builder.callback;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("testId", id);
        // The target object is written only when both the variant id and the phase are known,
        // since -1 marks an unknown value; otherwise only testId appears.
        if (target.getStart() != -1L && target.getEnd() != -1L) {
            json.put("target", target.toJson());
        }
    }
}
