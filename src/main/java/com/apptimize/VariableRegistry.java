/*
 * A static registry that groups declared variables by name. Several declarations may share a name
 * and are kept in one list, in registration order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Every dynamic variable the app has declared, by name.
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new ConcurrentHashMap<String, List<ApptimizeVar>>();

    private VariableRegistry() {
    }

    /**
     * Synchronized so that two first registrations of one name cannot each create a list and lose
     * one; the per-name lists themselves are plain ArrayLists.
     */
    static synchronized void register(ApptimizeVar variable) {
        List<ApptimizeVar> named = variables.get(variable.name);
        if (named == null) {
            named = new ArrayList<ApptimizeVar>();
            variables.put(variable.name, named);
        }
        named.add(variable);
    }

    /**
     * Returns the live map, not a copy, so callers see later registrations.
     */
    static Map<String, List<ApptimizeVar>> getAll() {
        return variables;
    }
}
