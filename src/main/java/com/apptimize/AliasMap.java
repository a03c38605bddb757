/*
 * Fills itself once, when built, from a fixed table of name pairs: the first element is the key
 * and the second the value.
 */
package com.apptimize;

import java.util.HashMap;

// View class names and the names they are reported under.
class AliasMap extends HashMap<String, String> {
    private static final String[][] aliases = { { "", "" } };

    AliasMap() {
        for (String[] alias : aliases) {
            put(alias[0], alias[1]);
        }
    }
}
