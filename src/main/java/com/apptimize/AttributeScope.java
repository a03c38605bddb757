/*
 * Scopes of attribute keys; a qualified key is the scope's name, then a dot, then the bare key.
 */
package com.apptimize;

public enum AttributeScope {
    DEFAULT, USER, PERSISTED, SOURCE, COUNTERS, USER_PROFILE, USER_SESSION, USER_HISTORY, USER_CACHE, EVENT;

    // The default scope is the app's own attributes, kept with the user scope.
    String getPrefix() {
        // DEFAULT and USER both give "USER.", while COUNTERS gives "COUNTERS.".
        return (this == DEFAULT ? USER : this).name() + '.';
    }

    // The key without this scope's prefix, or null when the key is of another scope.
    String getUnqualifiedKey(String key) {
        String prefix = getPrefix();
        // For USER, "USER.age" gives "age", while "EVENT.age" gives null.
        return key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }
}
