/*
 * A single category; logThrowable uses its name() as the log tag.
 */
package com.apptimize;

enum LogCategory {
    GENERAL
}
