/*
 * A marker type with no methods. VariableValue implements it, and VariableGroup gives its items as
 * entries.
 */
package com.apptimize;

interface VariableEntry {
}
