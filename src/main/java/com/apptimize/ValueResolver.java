/*
 * Looks up a variable by name; ViewContext returns null when none resolves.
 */
package com.apptimize;

interface ValueResolver {
    Object resolve(String variableName);
}
