/*
 * Base of the library's tasks: a Runnable whose run method every subclass must define.
 */
package com.apptimize;

abstract class BaseTask implements Runnable {
    static int count;
    static int counter;
    static int flowFlag;
    static int guardCounter;
    static int instanceCount;
    static int state;

    @Override
    public abstract void run();
}
