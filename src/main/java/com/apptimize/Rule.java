/*
 * Two accessors: a type string and an untyped target object.
 */
package com.apptimize;

// A rule kept for a view's children: its type says when it runs, its target goes to the action handler.
interface Rule {
    String getType();

    Object getTarget();
}
