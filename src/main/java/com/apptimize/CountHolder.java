/*
 * Mutable count box, one per thread through CountHolderLocal.
 */
package com.apptimize;

class CountHolder {
    int count;
}
