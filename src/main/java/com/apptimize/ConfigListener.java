package com.apptimize;

public interface ConfigListener {

    void register(TrackerCallbacks callbacks);

    void onConfigReceived();

    void onActive();

    void onInactive();
}
