package com.apptimize;

import java.util.HashMap;

// A mutable map that starts out holding a single entry.
class SingleEntryMap2 extends HashMap<String, Object>
{
    final ExperimentManager manager;
    final String name;
    final Object value;

    SingleEntryMap2(final ExperimentManager manager, final String name, final Object value)
    {
        super();
        this.manager = manager;
        this.name = name;
        this.value = value;
        put(name, value);
    }
}
