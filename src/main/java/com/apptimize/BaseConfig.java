/*
 * A parsed config: its version, a key code and the list of its tests.
 */
package com.apptimize;

import java.util.List;

abstract class BaseConfig extends ConfigEntity {
    public abstract int getVersion();

    public abstract int getKeyCode();

    public abstract List<ActionEvent> getTests();
}
