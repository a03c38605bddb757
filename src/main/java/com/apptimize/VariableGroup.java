/*
 * A labelled collection of variable entries, offered only for iteration.
 */
package com.apptimize;

interface VariableGroup {
    Iterable<VariableEntry> getItems();

    String getLabel();
}
