/*
 * A static string helper that cannot be instantiated.
 */
package com.apptimize;

final class StringUtils {
    private StringUtils() {
    }

    // A handler name that may carry a drawable: a non-empty Java identifier.
    static boolean isAcceptedName(String name) {
        // Null and empty strings fail first, so charAt(0) is never reached on them. For example,
        // "_a1" passes and "1a" fails.
        if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
