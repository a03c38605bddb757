/*
 * Holds one static flag; the private constructor keeps the class from being instantiated.
 */
package com.apptimize;

final class ClassFlags {
    static boolean breakFlag;

    private ClassFlags() {
    }
}
