package com.apptimize;

public interface ConfigListener {

    void onSessionChanged(ActivityListener listener);

    void onConfigChanged(ConfigEvent event);
}
