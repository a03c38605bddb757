/*
 * Exposes start and end values and a JSON form that may fail with JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// one entry of an event's list; -1 marks a value that is not known
interface ListEntry {
    long getStart();

    long getEnd();

    JSONObject toJson() throws JSONException;
}
