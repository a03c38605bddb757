/*
 * A task that sets the shared reference only on success. A missing file (without create), a failed
 * creation or an I/O error leaves the reference as it was.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

// Reads a config file of the app's files folder into a CacheEntry; with create, a missing file is made first.
// A folder (a hidden "" name resolves to the files folder itself) is no cache file.
class CacheLoader extends BaseTask {
    final Context context;
    final String filename;
    final AtomicReference<CacheEntry> entry;
    final boolean create;

    CacheLoader(Context context, String filename, AtomicReference<CacheEntry> entry, boolean create) {
        this.context = context;
        this.filename = filename;
        this.entry = entry;
        this.create = create;
    }

    @Override public void run() {
        File file = StorageHelper.getFile(context, filename);
        try {
            // When create is set and a new file is made, it is read at once, so the entry then
            // carries its creation time.
            if (!file.isFile() && (!create || !file.createNewFile())) {
                return;
            }
        } catch (IOException e) {
            Logger.warn(StorageHelper.tag, filename, e);
            return;
        }
        entry.set(new CacheEntry(new Date(file.lastModified()), MiscUtils.readFileText(file)));
    }
}
