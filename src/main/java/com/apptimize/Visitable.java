/*
 * An item that hands itself to a visitor and returns the visitor's answer.
 */
package com.apptimize;

interface Visitable {
    boolean accept(Visitor visitor);
}
