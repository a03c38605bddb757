/*
 * Two visibility levels; ViewState treats only HIDDEN as hidden.
 */
package com.apptimize;

enum VisibilityLevel {
    HIDDEN, VISIBLE
}
