/*
 * The kinds of thread: main, callback and background.
 */
package com.apptimize;

enum ThreadType {
    MAIN,
    CALLBACK,
    BACKGROUND
}
