/*
 * Receives frames one at a time and lets callers ask whether it is ready.
 */
package com.apptimize;

public interface FrameFilter {

    boolean isReady();

    void onFrame(Frame frame);
}
