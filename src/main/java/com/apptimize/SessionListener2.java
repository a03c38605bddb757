/*
 * Interface that gives access to a session Listener and a settings ResultCallback, and offers a
 * reset call.
 */
package com.apptimize;

public interface SessionListener2 {
    Listener getSession();

    ResultCallback getSettings();

    void reset();
}
