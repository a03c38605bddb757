/*
 * Resolves files in the app's internal files directory. It also loads or creates CacheEntry
 * objects by running a CacheLoader synchronously on the SdkContext storage queue. Each call that
 * touches the disk relaxes the thread's StrictMode policy for that call only, restoring the
 * previous policy in finally.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageHelper {
    public static final String tag = StorageHelper.class.getSimpleName();

    public static File getStorageDir(Context context) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File getFile(Context context, String filePath) {
        return new File(getStorageDir(context), filePath);
    }

    public static CacheEntry load(Context context, SdkContext host, String filename) {
        return fetch(context, host, filename, false);
    }

    public static CacheEntry create(Context context, SdkContext host, String filename) {
        return fetch(context, host, filename, true);
    }

    private static CacheEntry fetch
            (final Context context, final SdkContext host, final String filename, final boolean create) {
        // The CacheLoader receives this reference. Whatever it holds after runSync returns is the
        // result, which is null if the loader never set it.
        final AtomicReference<CacheEntry> entry = new AtomicReference<>(null);

        // allowThreadDiskWrites also permits disk reads, so it covers both loading and creating.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            host.getStorageQueue().runSync(new CacheLoader(context, filename, entry, create));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        return entry.get();
    }
}
