/*
 * An entry matches when AttributeScope.DEFAULT yields a non-null unqualified key for the entry's
 * key.
 */
package com.apptimize;

import java.util.Map;

// Matches the attributes of the default scope.
class DefaultEntryFilter implements EntryFilter {
    @Override
    public boolean matches(Map.Entry<String, Object> entry) {
        return AttributeScope.DEFAULT.getUnqualifiedKey(entry.getKey()) != null;
    }
}
