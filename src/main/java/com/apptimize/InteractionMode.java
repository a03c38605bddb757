/*
 * Names two interaction modes; the enum carries no data or behavior.
 */
package com.apptimize;

enum InteractionMode {
    TESTING, NORMAL
}
