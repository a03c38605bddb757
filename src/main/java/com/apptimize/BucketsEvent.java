/*
 * An event holding a list of PropertyMap buckets taken from an ItemsBuilder and written to JSON as
 * an array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class BucketsEvent extends Event {
    private final List<PropertyMap> buckets;

    public static ItemsBuilder<?> factory() {
        return new TimedBuilder(EventType.BUCKETS);
    }

    protected BucketsEvent(ItemsBuilder<?> builder) {
        super(builder);
        // Copies the items into a new ArrayList, so later changes to that list object do not reach
        // this event.
        this.buckets = new ArrayList<PropertyMap>(ItemsBuilder.getItems(builder));
    }

    @Override
    protected void writeJson(JSONObject json) throws org.json.JSONException {
        json.put("", PropertyMap.toJsonArray(this.buckets));
    }
}
