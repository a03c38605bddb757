/*
 * Callback pair for start and stop, each receiving a ConfigEntity and a BaseTask.
 */
package com.apptimize;

public interface StateListener
{
    void onStarted(ConfigEntity config, BaseTask target);

    void onStopped(ConfigEntity config, BaseTask target);
}
