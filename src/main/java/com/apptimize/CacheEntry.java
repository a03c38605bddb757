/*
 * Pairs a config file's text with its last modification time; both are fixed once the entry is
 * built.
 */
package com.apptimize;

import java.util.Date;

// A cached config file: when it was written, and its text.
class CacheEntry {
    private final Date date;
    private final String info;

    CacheEntry(Date date, String info) {
        this.date = date;
        this.info = info;
    }

    Date getDate() {
        return date;
    }

    String getInfo() {
        return info;
    }
}
