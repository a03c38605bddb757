/*
 * Builds keys by joining a prefix, an optional qualifier and a name, and wraps keys in double
 * quotes for messages.
 */
package com.apptimize;

final class KeyUtils {
    private KeyUtils() {
    }

    static String buildKey(String prefix, String qualifier, String name) {
        StringBuilder key = new StringBuilder(prefix);
        // A null qualifier is skipped; for example ("a", null, "b") gives "ab" and ("a", "x", "b")
        // gives "axb".
        if (qualifier != null) {
            key.append(qualifier);
        }
        return key.append(name).toString();
    }

    static String describe(String key) {
        return '"' + key + '"';
    }
}
