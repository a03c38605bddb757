/*
 * Abstract configuration state where entity and version both derive from getConfiguration, so
 * subclasses supply only the configuration, overridden test ids, active flag and the identity and
 * override variants.
 */
package com.apptimize;

import java.util.Set;

abstract class ExperimentState {
    public abstract BaseConfig getConfiguration();

    public ConfigEntity getEntity() {
        return getConfiguration();
    }

    public abstract Set<Long> getOverriddenTestIds();

    public long getVersion() {
        return getConfiguration().getVersion();
    }

    public abstract boolean isActive();

    public abstract ExperimentState withIdentity(String identity);

    public abstract ExperimentState withOverrides(Set<Long> overriddenTestIds);
}
