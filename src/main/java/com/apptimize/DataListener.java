/*
 * Callback that receives changed data together with an index.
 */
package com.apptimize;

interface DataListener {
    void onDataChanged(Object data, int index);
}
