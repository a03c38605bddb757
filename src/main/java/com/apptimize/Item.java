/*
 * Holds one view binding immutably so that a task such as ItemChanged can act on it.
 */
package com.apptimize;

// A bound view found for changed data.
class Item {
    final ViewBinding binding;

    Item(ViewBinding binding) {
        this.binding = binding;
    }
}
