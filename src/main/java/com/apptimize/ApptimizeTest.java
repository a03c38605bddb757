/*
 * Only baseline is declared abstract here, so every subclass must implement at least it.
 */
package com.apptimize;

// A code-block test: the app writes baseline() and one public method per variant.
public abstract class ApptimizeTest {
    public abstract void baseline();
}
