/*
 * Base for values that turn themselves into a JSONObject, which may throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonPayload {
    abstract JSONObject toJson() throws JSONException;
}
