/*
 * A class with no fields or methods; its instances hold no state.
 */
package com.apptimize;

class EmptyHolder {
}
