package com.apptimize;

import java.util.Map;

/**
 * Provides access to attributes by variable name.
 */
public interface AttributeSource {
    /**
     * Get variable value.
     *
     * @param name Name of the variable
     * @return Value of the variable.
     */
    Object getValue(String name);

    /**
     * Check whether the variable has a value.
     *
     * @param name Name of the variable
     * @return True if the variable has a value, otherwise false.
     */
    boolean hasValue(String name);

    /**
     * Check whether the variable is enabled.
     *
     * @param name Name of the variable
     * @return True if the variable is enabled, otherwise false.
     */
    boolean isEnabled(String name);

    /**
     * Get a map of available variables.
     *
     * @return Map of available variables.
     */
    Map<String, Object> getAttributes();
}
