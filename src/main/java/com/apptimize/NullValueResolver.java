/*
 * Resolves every variable name, null included, to null.
 */
package com.apptimize;

public class NullValueResolver implements ValueResolver {

    @Override
    public Object resolve(String variableName) {
        return null;
    }
}
