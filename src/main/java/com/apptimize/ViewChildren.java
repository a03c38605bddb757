/*
 * Builds a JSON array of fully qualified class names, for example [android.widget.TextView,
 * android.widget.Button].
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONArray;

final class ViewChildren {
    private ViewChildren() {
    }

    // The class names of a group's direct children, in order.
    static JSONArray collect(ViewGroup group) {
        JSONArray names = new JSONArray();
        // A group with no children gives an empty array.
        for (int i = 0; i < group.getChildCount(); i++) {
            names.put(group.getChildAt(i).getClass().getName());
        }
        return names;
    }
}
