/*
 * Each variable registers itself with VariableRegistry as it is built, and its current value
 * starts out as the default.
 */
package com.apptimize;

// A dynamic variable that the app declares: its name, type, default value and current value.
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final T defaultValue;
    final String qualifier;
    final String description;
    /**
     * Volatile, so a value written by one thread is seen by reads on others; typed as Object
     * rather than T.
     */
    volatile Object value;

    public ApptimizeVar(String name, String type, T defaultValue, String qualifier, String description) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.qualifier = qualifier;
        this.description = description;
        this.value = defaultValue;
        // Registration comes after every field is set, so the registry sees a fully initialised
        // variable.
        VariableRegistry.register(this);
    }
}
