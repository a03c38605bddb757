/*
 * An ID_LIST event holding a set of ids and a list of entries copied from its builder. When
 * written it adds the ids as a JSON array, then an array of the entries whose start and end are
 * both set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class IdListTask extends Event {
    private static final String arrayKey = "";
    private final Set<Long> ids;
    private final List<ListEntry> items;

    public static IdListBuilder<?> create() {
        return new IdListBuilderImpl(EventType.ID_LIST);
    }

    protected IdListTask(IdListBuilder<?> builder) {
        super(builder);
        // The HashSet drops duplicate ids and keeps no order, and the wrapper makes the set
        // read-only.
        ids = Collections.unmodifiableSet(new HashSet<Long>(builder.getIds()));
        items = new ArrayList<ListEntry>(builder.getItems());
    }

    @Override
    protected void writeTo(JSONObject json) throws org.json.JSONException {
        writeIds(json);
        JSONArray array = new JSONArray();
        for (ListEntry item : items) {
            // An entry whose start or end is -1 is left out. If no entries remain, the array key
            // is not written at all.
            if (item.getStart() != -1 && item.getEnd() != -1) {
                array.put(item.toJson());
            }
        }
        if (array.length() > 0) {
            json.put(arrayKey, array);
        }
    }

    @Override
    protected void writeIds(JSONObject json) throws org.json.JSONException {
        json.put("", new JSONArray(ids));
    }

}
