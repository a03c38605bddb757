/*
 * Keeps cached startup configs, a legacy cache file and stored ID sets across sessions, and
 * derives from them whether the store is enabled, in an experiment or opted out. The constructor
 * skips all disk work for non-debug, non-privileged callers and on old API levels. Otherwise it
 * resolves the process name first, because every storage key and the cache file name depend on it,
 * then loads two configs through StorageHelper, reads and deletes the legacy file, and reads ID
 * sets through ConfigLoader. applyConfig later stores a set from a server response and may switch
 * the store on. reportToAnalytics reports the loaded config and stored ID.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Keeps the cached startup configs, a legacy cache file and the stored device ID sets
 * across sessions. Interaction with CacheStore members may require disk I/O.
 *
 */
public class CacheStore
{

    /**
     * Built once in the static block; code throughout refers to entries by index, so order and
     * count of the table must stay fixed.
     */
    private static final String[] STRINGS;

    private static final String TAG;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // Decoded one-to-one, so the table keeps the encoded array's 40 entries and indexes 0 to
        // 39 are valid.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        STRINGS = decoded;
        TAG = CacheStore.class.getSimpleName();
    }

    // XORs each character with a key chosen by its position
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            // The key cycles with period five: position 7 gives 7 % 5 = 2 and key 16, and position
            // 5 starts over at 21. XOR is its own inverse, so decoding twice restores the input.
            switch (n % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Read and written through synchronized methods after construction; applyConfig also sets it
     * under the same monitor.
     */
    private boolean enabled = false;

    /**
     * Empty unless a privileged instance finds its own pid; empty selects the unsuffixed key and
     * file-name forms.
     */
    private String processName = "";

    private boolean inExperiment = false;

    private final boolean debugMode;

    private final boolean optedOut;

    // The previous device ID, reported once to analytics
    private String storedId = null;

    /**
     * Stays null on both early-return paths of the constructor, where no disk work is done.
     */
    private final File cacheFile;

    private final Context appContext;

    /**
     * reportToAnalytics sets this to null once it has been reported.
     */
    CacheEntry primaryConfig = null;

    CacheEntry secondaryConfig = null;

    public CacheStore(Context appContext, SdkContext sdkContext, boolean isPrivileged,
                      boolean debugMode) {
        this.appContext = appContext.getApplicationContext();
        this.debugMode = debugMode;

        // Neither debug nor privileged: nothing is read from disk and the store starts enabled.
        if (!debugMode && !isPrivileged) {
            cacheFile = null;
            optedOut = false;
            storedId = null;
            inExperiment = false;
            enabled = true;
            return;
        }

    // the cache is only supported on API level 19 and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            cacheFile = null;
            optedOut = false;
            storedId = null;
            inExperiment = false;
            enabled = true;
            Apptimize.logMessage(STRINGS[7]);
            return;
        }

        // Matches this process's pid in the running-process list. Any exception, including a null
        // list from the loop, leaves the name empty.
        if (isPrivileged) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) appContext.getSystemService(STRINGS[10]);
                List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : pids) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // The process name stays empty when it can't be looked up
            }
        }

    // Load the cached configs
        primaryConfig = StorageHelper.load(appContext, sdkContext, getPrimaryKey());
        if (primaryConfig != null)
        {
            Logger.debug(TAG, STRINGS[15] + primaryConfig.getDate().getTime() + " " + primaryConfig.getDate() + STRINGS[13] + primaryConfig.getInfo());
        }

        secondaryConfig = StorageHelper.create(appContext, sdkContext, getSecondaryKey());
        if (secondaryConfig != null)
        {
            Logger.debug(TAG, STRINGS[14] + secondaryConfig.getDate().getTime() + " " + secondaryConfig.getDate());
        }

        // allowThreadDiskReads returns the caller's policy, which the finally restores even if
        // reading throws, so these reads are not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            String cacheFileName = buildCacheFileName();
            cacheFile = new File(appContext.getCacheDir(), cacheFileName);

            // Load the on-disk cache for device ID.
            storedId = readFile();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // Each recordDeviceId call adds the current tag to a stored ID set; the previous ID is
        // kept for reportToAnalytics.
        if (storedId != null) {
            // A device ID left in the legacy cache file is recorded and the file deleted.
            recordDeviceId();
            cacheFile.delete();

        }

        // When the primary config's info is non-empty and its first split element equals a marker
        // entry, storedId is replaced by a fixed value and recorded.
        boolean prefixMatches = (primaryConfig != null && primaryConfig.getInfo() != null &&
                primaryConfig.getInfo().length() > 0 &&
                primaryConfig.getInfo().split("").length > 0 && primaryConfig.getInfo().split("")[0].equals(STRINGS[6]));

        if (prefixMatches) {
            storedId = STRINGS[9];
            recordDeviceId();
        }

        // Only runs when no ID was found above. For example, secondary date 1,000,000 ms and
        // primary 1,030,000 passes, since 1,030,000 < 1,060,000; primary 1,070,000 fails.
        if (storedId == null && primaryConfig != null && secondaryConfig != null &&
                (primaryConfig.getDate().getTime() < secondaryConfig.getDate().getTime() + (60 * 1000))
                ) {
            // The primary config is less than a minute older than the secondary one
            storedId = STRINGS[11];
            recordDeviceId();
        }

        // Opted out exactly when this device's tag is in the stored set; an absent or malformed
        // set yields empty and so false.
        Set<String> OPT_OUT = loadIdSet(STRINGS[5]);
        optedOut = OPT_OUT.contains(MiscUtils.getTag());

        Logger.debug(TAG, STRINGS[12] + optedOut + STRINGS[16] + OPT_OUT);

        // On this path the store starts enabled only when the tag is in the second stored set.
        Set<String> oldIds = loadIdSet(STRINGS[8]);
        inExperiment = oldIds.contains(MiscUtils.getTag());
        enabled = inExperiment;
    }

    /**
     * Returns the first token read with the given charset and delimiter. A missing file gives
     * null, and any exception, such as an empty file making next() fail, is logged and also gives
     * null.
     */
    public String readFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        String value = null;
        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[33]);
            value = scanner.useDelimiter(STRINGS[34]).next();
        } catch (Exception e) {
            Logger.debug(TAG, STRINGS[35] + e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return value;
    }

    /**
     * The set removes duplicates, so recording the same tag twice stores it once; the write
     * replaces the whole JSON array.
     */
    private void recordDeviceId() {
        String id = MiscUtils.getTag();
        Logger.notice(TAG, STRINGS[32] + storedId);
        Set<String> oldIds = loadIdSet(STRINGS[30]);

        oldIds.add(id);
        storeValue(STRINGS[31], new JSONArray(oldIds).toString());
    }

    /**
     * Reads the ID sets from the server's response and stores one of them.
     *
     * @param finalResponses JSON object from the startup response
     */
    public void applyConfig(JSONObject finalResponses) {

        // A key missing from the response gives an empty set, because optJSONArray returns null.
        Set<String> optOut = parseIdSet(finalResponses, STRINGS[21]);

    try {
        Set<String> oldIds = parseIdSet(finalResponses, STRINGS[23]);

        // Write the resulting set of IDs to persistent storage
        storeValue(STRINGS[22], new JSONArray(oldIds).toString());
    } finally {
    // In finally so the enable check runs even if storing throws. The flag is computed under the
    // lock, but the callback runs outside it and only on a false-to-true change.
    if (optOut.contains(MiscUtils.getTag())) {
        boolean needScheduleCheck = false;
        synchronized(this)
        {
            if (!enabled)
            {
                needScheduleCheck = true;
            }

            enabled= true;

            inExperiment = true;
        }
        if (needScheduleCheck)
        {
            Apptimize.onCacheStoreEnabled();
        }
    }
    }
    }

    /**
     * @return the name of the file used to store metadata
     */
    private String buildCacheFileName() {
        // Empty process name gives one prefix plus tag; otherwise another prefix, the process name
        // and the tag, so each process gets its own file.
        return processName.equals("") ? STRINGS[18] + MiscUtils.getTag() :
                STRINGS[17] + processName + "" + MiscUtils.getTag();
    }

    /**
     * @return the storage key of the primary config
     */
    private String getPrimaryKey()
    {
        // Per-process keys keep processes from sharing one primary entry; getSecondaryKey follows
        // the same rule.
        return
        processName.equals("") ?
        STRINGS[24]:
        STRINGS[25] + processName;
    }


    /**
     * @return the storage key used for the secondary path
     */
    private String getStorageKey()
    {
        return STRINGS[37];
    }

    /**
     * @return the storage key of the secondary config
     */
    private String getSecondaryKey()
    {
        return
            processName.equals("") ?
            STRINGS[20]:
            STRINGS[19] + processName;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * @return the absolute path of the primary config file
     */
    public String getPrimaryPath(Context  ctx)
    {
        return StorageHelper.getFile(ctx, getPrimaryKey()).getAbsolutePath();
    }

    /**
     * @return the absolute path of the file stored under the storage key
     */
    public String getSecondaryPath(Context  ctx)
    {
        // The flag selects the external directory or StorageHelper's location; either way the name
        // comes from getStorageKey, which has no process suffix.
        return ((DebugFlags2.useExternalStorage)?(new File (AppUtils.getExternalFile(), getStorageKey())):StorageHelper.getFile(ctx, getStorageKey())).getAbsolutePath();
    }

    public synchronized void setEnabled(boolean status) {
        this.enabled = status;
    }

    /**
     * Logs the message with a preamble at the given level.
     *
     * @return whether the store is enabled and the message was logged
     */
    public boolean log(ApptimizeOptions.LogLevel logLevel, String tag, String preamble) {
        // A disabled store logs nothing and reports false.
        if (isEnabled() == false)
        {
            return false;
        }
        // In an experiment the prefix wraps the device tag; otherwise debugMode picks one of two
        // fixed prefixes.
        String defaultPreamble = inExperiment ?
                STRINGS[1] + MiscUtils.getTag() + STRINGS[2] :
                debugMode ? STRINGS[3] : STRINGS[4];
        preamble = defaultPreamble + preamble;



        switch (logLevel) {
            case VERBOSE:
                Logger.verbose(tag, preamble);
                break;
            case INFO:
                Logger.info(tag, preamble);
                break;
            case WARN:
                Logger.warn(tag, preamble);
                break;
            case ASSERT:
                Logger.wtf(tag, preamble);
                break;
            case ERROR:
                Logger.error(tag, preamble);
                break;
            // Any other level logs nothing yet still returns true.
            default:
                break;
        }
        return true;
    }


    /**
     * Writes the message to the cache file.
     */
    public synchronized boolean writeFile(String message) {
        // FileOutputStream replaces the file's contents. The result is true only if encoding,
        // write and flush succeed and close does not throw; an unsupported charset is an
        // IOException and gives false.
        FileOutputStream writeFile = null;
        boolean success = false;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            try {
                writeFile = new FileOutputStream(cacheFile);
                byte[] bytes = message.getBytes(STRINGS[0]);
                writeFile.write(bytes, 0, bytes.length);
                writeFile.flush();
                success = true;
            } catch (IOException io) {
            } finally {
                if (writeFile != null) {
                    try {
                        writeFile.close();
                    } catch (IOException e) {
                        success = false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return success;
    }

    public synchronized void deleteCacheFile() {
        // Shares the instance monitor with writeFile, so a delete and a write on one instance
        // never interleave.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public synchronized boolean isAvailable() {
        // True only while the device is not opted out and the store is still disabled.
        return !optedOut && !enabled;
    }

    private synchronized Set<String> loadIdSet(String name) {
        Set<String> idSet = new HashSet<String>();

        // A missing value gives an empty set; malformed JSON is logged and also gives an empty
        // set.
        String idSetJSON = ConfigLoader.getInstance().getString(appContext, name, null);

        if (idSetJSON != null) {
            try {
                JSONArray jsonArray = new JSONArray(idSetJSON);
                for (int i = 0; i < jsonArray.length(); i++) {
                    idSet.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                Logger.exception(TAG, STRINGS[36], e);
            }
        }

        return idSet;
    }

    private synchronized void storeValue(String key, String value) {
        ConfigLoader.getInstance().putString(appContext, key, value);
    }

    private static Set<String> parseIdSet(JSONObject finalResponses, String optOut) {
        Set<String> idSet = new HashSet<String>();

        // Static; the parameter is the response key to read. Each element has its own try, so one
        // bad element is logged and skipped while the rest are kept.
        JSONArray jsonArray = finalResponses.optJSONArray(optOut);

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    idSet.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    Logger.exception(TAG, STRINGS[29], e);
                }
            }
        }

        return idSet;
    }


    public void reportToAnalytics(final SdkContext sdkContext)
    {
        // The info parameter is sent only when non-empty.
        if (primaryConfig != null)
        {
            HashMap<String, String > params = new HashMap<String, String>();
            if (primaryConfig.getInfo() != null && primaryConfig.getInfo().length() > 0)
            {
                params.put(STRINGS[38], primaryConfig.getInfo());
            }

            sdkContext.getReporter().report(ErrorCode.CACHED_CONFIG_LOADED, params);

            primaryConfig = null;

        }

        // A non-empty stored ID is reported with its value and ends the method, so the opted-out
        // report below is skipped.
        if ((storedId != null && storedId.length() != 0))
        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(STRINGS[39], storedId);
            sdkContext.getReporter().report(ErrorCode.DEVICE_ID_CHANGED, params);
            return;
        }

        if (optedOut) {
            sdkContext.getReporter().report(ErrorCode.DEVICE_ID_CHANGED);
        }

    }

    public static void cleanupStaleFiles(Context context, SdkContext sdkContext)
    {
        // listFiles gives null when the directory is missing or unreadable, in which case nothing
        // is done. Files matching any of three prefixes are passed by name to StorageHelper.load.
        File cacheFiles[] = StorageHelper.getStorageDir(context).listFiles();
        if (cacheFiles != null && cacheFiles.length > 0) {
            for (File info : cacheFiles)
            {
                String fileName = info.getName();
                if (fileName.startsWith(STRINGS[26]) ||
                        fileName.startsWith(STRINGS[27]) ||
                        fileName.startsWith(STRINGS[28]))
                {
                    StorageHelper.load(context, sdkContext, fileName);
                }
            }
        }
    }

}
