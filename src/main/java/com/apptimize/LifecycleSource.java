package com.apptimize;

interface LifecycleSource {
    void addListener(ForegroundListener listener);
}
