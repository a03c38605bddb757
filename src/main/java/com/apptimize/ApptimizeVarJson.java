/*
 * Builds the JSON description of one variable. The object itself is that JSON, filled in the
 * constructor with the variable's name, its type and, when present, its description. It also holds
 * a default value whose JSON form depends on the type string. The uploader, variable, type and
 * default are also kept as fields.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApptimizeVarJson extends JSONObject {

    /**
     * Positions in this table are fixed by the static block below, and each put uses one index, so
     * reordering the entries changes which key every field is written under.
     */
    private static final String keys[];
    final MessageClient uploader;
    final ApptimizeVar apptimizeVar;
    final String type;
    final Object defaultValue;


    ApptimizeVarJson(MessageClient uploader, ApptimizeVar apptimizeVar, String type, Object defaultValue) throws JSONException {
        super();
        this.uploader = uploader;
        this.apptimizeVar = apptimizeVar;
        this.type = type;
        this.defaultValue = defaultValue;

        put(keys[8], VariableAccessor.getName(apptimizeVar));
        put(keys[6], type);

        if (VariableAccessor.getDescription(apptimizeVar) != null) {
            put(keys[5], VariableAccessor.getDescription(apptimizeVar));
        }
        // A null default is stored as JSONObject.NULL under keys[4], because JSONObject.put with a
        // null value removes the key instead of keeping it.
        if (defaultValue == null) {
            put(keys[4], JSONObject.NULL);
        } else if (keys[7].equals(type)) {
            put(keys[3], new JSONArray((List<?>) defaultValue));
        } else if (keys[0].equals(type)) {
            final Map<String, Object> castedDefaultValue = (Map<String, Object>) defaultValue;
            final JSONObject object = new JSONObject();
            for (Map.Entry<String, Object> entry : castedDefaultValue.entrySet()) {
                // Null map values become JSONObject.NULL so their keys still appear in the output.
                if (entry.getValue() != null) {
                    object.put(entry.getKey(), entry.getValue());
                } else {
                    object.put(entry.getKey(), JSONObject.NULL);
                }
            }
            put(keys[2], object);
        } else {
            // Any other type stores the default object unchanged under keys[1].
            put(keys[1], defaultValue);
        }
    }


    // region KeysStringTable
    static {
        final String[] tmp = new String[9];
        tmp[6] = "";

        tmp[8] = "";

        tmp[5] = "";

        tmp[7] = "";

        tmp[3] = "";

        tmp[0] = "";

        tmp[2] = "";

        tmp[4] = "";

        tmp[1] = "";

        keys = tmp;

    }

    // endregion
}
