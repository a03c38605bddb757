package com.apptimize;

class QualifiedConfigEntry extends Variable {
    private final String qualifier;

    QualifiedConfigEntry(String type, Object value, boolean isDefault, String qualifier) {
        super(type, value, isDefault);
        this.qualifier = qualifier;
    }

    String getQualifier() {
        return this.qualifier;
    }
}
