/*
 * A JSONObject holding a view's screen location and its size, for example {x: 0, y: 120, width:
 * 1080, height: 200}.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

// Position and size of a view on screen, in pixels.
class ViewMetrics extends JSONObject {
    ViewMetrics(ViewBinding binding, View view) throws JSONException {
        android.graphics.Point location = ViewUtils.getScreenLocation(view);
        put(keys[0], location.x);
        put(keys[1], location.y);
        put(keys[2], view.getWidth());
        put(keys[3], view.getHeight());
    }

    /**
     * Declared after the constructor but static, so it is set when the class loads, before any
     * constructor runs.
     */
    private static final String[] keys = {"x", "y", "width", "height"};
}
