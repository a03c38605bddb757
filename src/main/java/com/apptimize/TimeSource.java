/*
 * Clock with start, stop and reset controls and a currentTime reading as a long.
 */
package com.apptimize;

public interface TimeSource
{
    void start();

    void stop();

    long currentTime();

    void reset();
}
