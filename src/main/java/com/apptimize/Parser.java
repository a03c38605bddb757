/*
 * Turns string data into a T; parsing may fail with JSONException.
 */
package com.apptimize;

import org.json.JSONException;

interface Parser<T> {
    T parse(String data) throws JSONException;
}
