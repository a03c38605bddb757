/*
 * Declares marking success and ending, plus reads of all rows, a row count, the first row and a
 * string lookup by key.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

// One transaction on the SDK's database.
interface Listener {
    void setSuccessful();

    void end();

    List<JSONObject> readAll();

    int count();

    JSONObject readFirst();

    String lookup(String key);
}
