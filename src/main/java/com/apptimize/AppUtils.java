/*
 * Static helpers that give an SDK facts about the host app, the device and the calling thread.
 * They find the foreground Activity, the current and service process names, ABI and device
 * details, and whether the build is debuggable, newly installed or updated. Most lookups go
 * through PackageManager or Build and return an empty string, false or null on failure. Several
 * results are cached in static fields on first use (debuggable, cpuAbi, newInstall and
 * versionUpdated). Stored values are read and written through ConfigLoader.getInstance(), and
 * main-thread work is posted to a Handler on the main Looper.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Text table built once at class load by passing each entry through decode. Call sites reach
     * entries only by index, so inserting or reordering entries changes what every later index
     * reads. It must stay declared before certificateSubjectChars, which reads from it during
     * static initialisation.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public static final String TAG = AppUtils.class.getSimpleName();

    // Strings are stored XOR-masked with a repeating five-value pattern
    private static String decode(String encoded) {
        // Works on a copy of the input's characters. Position i is XORed with the mask picked by i
        // % 5; for example, index 7 gives 7 % 5 = 2 and mask 26. XOR with the same mask undoes
        // itself, so running decode twice restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 30;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Returns the context itself if it is an Activity, or the base context of a ContextWrapper
     * checked only one level deep. Otherwise it searches for an Activity by reflection. It returns
     * null when nothing is found or any reflective step throws.
     */
    public static Activity getCurrentActivity(Context context) {
        boolean breakLoops = Apptimize.flowFlag;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper ctxWrapper = (ContextWrapper) context;
            Context subCtx = ctxWrapper.getBaseContext();
            if (subCtx instanceof Activity) {
                return (Activity) subCtx;
            }
        }
        Activity result = null;
        // Paired with HookManager.releaseDelegate() in the finally block, so the release runs on
        // every exit, including after a caught exception.
        HookManager.isDelegateReady();
        try {
            // Loads the class named by strings[39] and calls its static no-argument method
            // strings[31] to get an instance. It then reads that instance's non-public field
            // strings[36], which is treated as a Map.
            Class<?> activityThreadClass = Class.forName(strings[39]);
            Object currentActivityThread = activityThreadClass.getMethod(strings[31]).invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField(strings[36]);
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(currentActivityThread);
            if (activities != null) {
                // Only the map's values are scanned, in the map's iteration order. The first
                // record whose boolean field strings[43] reads false supplies the Activity stored
                // in its field strings[38]. Field lookups use each record's own runtime class.
                Iterator<?> iterator = ((Map<?, ?>)activities).values().iterator();
                while (iterator.hasNext()) {
                    Object activityRecord = iterator.next();
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField(strings[43]);
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField(strings[38]);
                        activityField.setAccessible(true);
                        result = (Activity) activityField.get(activityRecord);
                        break;
                    } else if (breakLoops) {
                        break;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // Each reflective failure type is logged with its own message and swallowed, leaving
            // result null. The final Exception catch covers anything else.
            Logger.logException(TAG, strings[32], e);
        } catch (IllegalAccessException e) {
            Logger.logException(TAG, strings[42], e);
        } catch (InvocationTargetException e) {
            Logger.logException(TAG, strings[40], e);
        } catch (NoSuchFieldException e) {
            Logger.logException(TAG, strings[33], e);
        } catch (NoSuchMethodException e) {
            Logger.logException(TAG, strings[37], e);
        } catch (ClassCastException e) {
            Logger.logException(TAG, strings[41], e);
        } catch (NullPointerException e) {
            Logger.logException(TAG, strings[35], e);
        } catch (Exception e) {
            Logger.logException(TAG, strings[34], e);
        } finally {
            HookManager.releaseDelegate();
        }
        return result;
    }

    public static boolean hasWindowFocus(Context context) {
        // A missing Activity counts as no focus.
        Activity currentActivity = getCurrentActivity(context);
        return currentActivity != null && currentActivity.hasWindowFocus();
    }

    /**
     * Finds this process by matching each running process's pid against
     * android.os.Process.myPid(). It returns an empty string both when the system list is null and
     * when no entry matches, logging a different message for each case.
     */
    public static String getCurrentProcessName(Context context) {
        boolean breakLoops = Apptimize.flowFlag;
        ActivityManager am = (ActivityManager) context.getSystemService(strings[0]);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) {
            Logger.e(TAG, strings[2]);
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
            if (breakLoops) {
                break;
            }
        }
        Logger.e(TAG, strings[1]);
        return "";
    }

    public static String getServiceProcessName(Context context, String serviceClassName) {
        boolean breakLoops = Apptimize.flowFlag;
        try {
            // GET_SERVICES is needed, or info.services is not filled. Matching uses exact equality
            // on the declared name, so a null serviceClassName never matches and ends with the
            // empty string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info != null && info.services != null) {
                for (ServiceInfo serviceInfo : info.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceClassName)) {
                        return serviceInfo.processName;
                    }
                    if (breakLoops) {
                        break;
                    }
                }
            }
            Logger.e(TAG, strings[30] + serviceClassName + strings[28]);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logPackageNotFound(TAG, strings[29]);
        }
        return "";
    }

    public static boolean isMainProcess(Context context) {
        try {
            // Compares the application's default process name with the running one. Because
            // getCurrentProcessName returns an empty string on failure, a failed lookup normally
            // yields false, as does an unknown package.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String packageName = info.applicationInfo.processName;
            String processName = getCurrentProcessName(context);
            return packageName.equals(processName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logPackageNotFound(TAG, strings[47]);
        }
        return false;
    }

    public static boolean hasSeparateProcessActivity(Context context) {
        boolean breakLoops = Apptimize.flowFlag;
        try {
            // Returns true as soon as one declared activity runs in a process other than the
            // application's default process. An unknown package also returns true, unlike the
            // false returned by isMainProcess.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : info.activities) {
                String activityProcessName = activityInfo.processName;
                if (!activityProcessName.equals(info.applicationInfo.processName)) {
                    return true;
                }
                if (breakLoops) {
                    break;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logPackageNotFound(TAG, strings[49]);
        }
        return true;
    }

    public static String getAppVersionName(Context context) {
        try {
            // versionName comes straight from PackageInfo and may be null. Only a missing package
            // falls back to strings[44].
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i(TAG, strings[45], e);
            return strings[44];
        }
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        // Capitalises only the first character of Build.MANUFACTURER, for example "acme" with
        // model "X1" becomes "Acme X1". Manufacturer strings that already start in upper case are
        // left unchanged.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) +
                    manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getDeviceName(ApptimizeOptions options, String id) {
        // A name set in options always wins. Otherwise the result is the model plus the first six
        // characters of id, so "a1b2c3d4" contributes "a1b2c3". id must therefore hold at least
        // six characters.
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        return Build.MODEL + " " + id.substring(0, 6);
    }

    public static JSONObject getDeviceInfo(Context context, boolean isAmazonDevice) throws JSONException {
        // Builds five fixed entries: two constant values from the string table, the OS release,
        // the caller's Amazon flag and the app version name. A JSONException from put propagates
        // to the caller.
        JSONObject device = new JSONObject();
        device.put(strings[8], strings[5]);
        device.put(strings[7], strings[9]);
        device.put(strings[6], Build.VERSION.RELEASE);
        device.put(strings[3], isAmazonDevice);
        device.put(strings[4], getAppVersionName(context));
        return device;
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        // Checks the Activity's runtime class for ApptimizeExplicitlyEnabled. A null activity
        // gives false.
        return activity != null &&
                activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    public static void runOnMainThread(BaseTask task) {
        // The task is always wrapped in MainThreadTask and posted to the main-looper Handler. When
        // no Handler exists, it is submitted to ThreadPools.defaultExecutor instead.
        MainThreadTask mainThreadTask = new MainThreadTask(task);
        if (mainHandler != null) {
            mainHandler.post(mainThreadTask);
            if (!Apptimize.flowFlag) {
                return;
            }
        }
        ThreadPools.defaultExecutor.submit(mainThreadTask);
    }

    /**
     * Created at class load. It stays null if Looper.getMainLooper() returned null, which is the
     * case that sends runOnMainThread to the executor.
     */
    private static final Handler mainHandler = Looper.getMainLooper() != null ?
            new Handler(Looper.getMainLooper()) : null;

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper and so reports false while a main
        // Looper exists.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Cache for isDebuggable: null means not yet computed. It is read and written only inside the
     * synchronized isDebuggable.
     */
    private static Boolean debuggable = null;

    /**
     * Computed once per process under the class lock. Even a false result is cached, so a
     * different sdk argument on later calls has no effect.
     */
    public static synchronized boolean isDebuggable(Context context, SdkContext sdk) {
        if (debuggable == null) {
            debuggable = isDebugSigned(context, sdk);
        }
        return debuggable;
    }

    private static boolean isDebugSigned(Context context, SdkContext sdk) {
        boolean breakLoops = Apptimize.flowFlag;
        // The manifest's debuggable flag alone is enough. Otherwise each signing certificate is
        // parsed with the factory type strings[12] and tested against certificateSubjectChars. A
        // failed package lookup or factory creation returns false.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logWarning(TAG, strings[11], e);
            return false;
        }

        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance(strings[12]);
        } catch (CertificateException e) {
            Logger.logWarning(TAG, strings[13], e);
            return false;
        }

        for (Signature signature : pInfo.signatures) {
            try {
                X509Certificate cert = (X509Certificate) cf.generateCertificate(
                        new ByteArrayInputStream(signature.toByteArray()));
                // The subject name matches when it contains every expected character
                HashSet<String> matchingSubjectChars = new HashSet<>(
                        Arrays.asList(cert.getSubjectX500Principal().getName().split("")));

                // The test compares sets of single-character strings, so the order and count of
                // characters in the subject name do not matter, only their presence.
                if (matchingSubjectChars.containsAll(certificateSubjectChars)) {
                    return true;
                } else if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 &&
                        sdk != null) {
                    sdk.getEventDispatcher().dispatch(ErrorCode.CERTIFICATE, new CertificateEvent(cert));
                }
            } catch (CertificateException e) {
                // A certificate that fails to parse is logged, and the loop moves on to the next
                // signature.
                Logger.logError(TAG, strings[10], e);
            }
            if (breakLoops) {
                break;
            }
        }
        return false;
    }

    /**
     * Built from strings[51..53]. This relies on Java's textual static-init order: strings is
     * declared earlier, so it is already filled here.
     */
    private static final Set<String> certificateSubjectChars = new HashSet<>(
            Arrays.asList(strings[51], strings[52], strings[53]));

    public static boolean isVersionUpdated(Context c, SdkContext sdk) {
        // The first call to either this or isNewInstall runs checkVersion, which sets both flags
        // together. These lazy checks are not synchronized.
        if (versionUpdated == null) {
            checkVersion(c, sdk);
        }
        return versionUpdated;
    }

    public static boolean isNewInstall(Context c, SdkContext sdk) {
        if (newInstall == null) {
            checkVersion(c, sdk);
        }
        return newInstall;
    }

    private static Boolean newInstall = null, versionUpdated = null;

    private static void checkVersion(Context c, SdkContext sdk) {
        // Both flags are set to false first, so the package-lookup failure path leaves them false
        // rather than null and the callers never unbox null.
        newInstall = false;
        versionUpdated = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i(TAG, strings[26], e);
            return;
        }
        // Current version key, e.g. versionName "2.1" and versionCode 42 give "2.1 42".
        String versions = packageInfo.versionName + " " + packageInfo.versionCode;

        // Check if not installed / updated
        String name = ConfigLoader.getInstance().getString(c, strings[24], null);
        // No stored value means a new install. Execution then falls through, so a fresh install
        // reports both newInstall and versionUpdated as true and writes the current version.
        if (name == null) {
            newInstall = true;
        }
        if (name != null && versions.equals(name)) {
            // installed and up to date
            return;
        }

        // Otherwise record the current version
        versionUpdated = true;
        ConfigLoader.getInstance().putString(c, strings[25], versions);
    }

    public static String getStoredToken(Context c, SdkContext sdk) {
        // Uses the application context for both the read and any edit. The AtomicReference lets
        // DeviceIdInitializer hand a value back from inside ConfigLoader.edit.
        final Context appContext = c.getApplicationContext();
        final AtomicReference<String> result = new AtomicReference<String>(null);

        result.set(ConfigLoader.getInstance().getString(appContext, strings[19], null));

        if (result.get() == null) {
            ConfigLoader.getInstance().edit(appContext, new DeviceIdInitializer(result));
        }

        // Read after edit returns. Whatever the initializer has placed in the reference by then is
        // returned, and null otherwise.
        return result.get();
    }

    public static String getStoredSession(Context c) {
        // Passing null as the default makes an absent value come back as null.
        return ConfigLoader.getInstance().getString(c, strings[50], null);
    }

    public static void storeString(Context c, String token) {
        // Writes go through ConfigLoader.edit with a StringValueCallback holding token, rather
        // than a direct put as in checkVersion.
        ConfigLoader.getInstance().edit(c, new StringValueCallback(token));
    }

    public static String getCpuAbi() {
        // Cached after the first call and never refreshed. The cache is unsynchronized, so
        // concurrent first calls may each compute the value.
        if (cpuAbi != null) {
            return cpuAbi;
        }
        // Before Lollipop, Build.CPU_ABI is used. From Lollipop on, the first and most preferred
        // entry of Build.SUPPORTED_ABIS is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
            if (!Apptimize.flowFlag) {
                return cpuAbi;
            }
        }
        cpuAbi = Build.SUPPORTED_ABIS[0];
        return cpuAbi;
    }

    private static String cpuAbi = null;

    public static boolean isArmAbi() {
        String abi = AppUtils.getCpuAbi();
        // Three exclusions, applied in order: a missing prefix strings[18], the exact ABI
        // strings[17], and anything isX86Abi accepts.
        if (!abi.startsWith(strings[18])) {
            return false;
        }
        if (abi.equals(strings[17])) {
            return false;
        }
        if (isX86Abi()) {
            return false;
        }
        return true;
    }

    public static boolean isX86Abi() {
        String abi = AppUtils.getCpuAbi();
        // Matches either one exact ABI name or a prefix.
        return abi.equals(strings[15]) ||
                abi.startsWith(strings[14]);
    }

    public static boolean hasArmv7Abi() {
        // Suffix test on the cached ABI only, so secondary ABIs are never checked.
        return getCpuAbi().endsWith(strings[27]);
    }

    public static boolean isSpecialAbi() {
        String abi = AppUtils.getCpuAbi();
        // Exact match against a single ABI name.
        return abi.equals(strings[46]);
    }

    private static ClipData getClipData(final Context context) {
        // On the main thread, the clipboard service is read directly. From any other thread, a
        // ClipboardReader thread fills an AtomicReference while the caller blocks in join until it
        // ends.
        if (AppUtils.isMainThread()) {
            try {
                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(strings[20]);
                if (clipboard == null) {
                    Logger.e(TAG, strings[23]);
                    return null;
                }
                return clipboard.getPrimaryClip();
            } catch (SecurityException e) {
                // Reading the clipboard was refused; treat it as empty
                Logger.e(TAG, strings[21]);
                return null;
            } catch (NullPointerException e) {
                // If we fail to read the clipboard, default to null
                return null;
            }
        } else {
            final AtomicReference<ClipData> c = new AtomicReference<>(null);
            Thread t = new ClipboardReader(context, c);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Logger.logNotice(TAG, strings[22]);
                // Restores the interrupt flag that join cleared, so the caller can still see the
                // interruption.
                Thread.currentThread().interrupt();
                return null;
            }
            return c.get();
        }
    }

    public static String getClipboardText(final Context context) {
        ClipData clip = getClipData(context);
        // Only the first clip item is used. A null clip, an empty clip, or an item with no text
        // all yield null.
        if (clip == null || clip.getItemCount() == 0) {
            Logger.d(TAG, strings[48]);
            return null;
        }
        ClipData.Item item = clip.getItemAt(0);
        CharSequence text = item.getText();
        if (text == null) {
            return null;
        }
        return text.toString();
    }

    public static void tagThreadStats() {
        boolean breakLoops = Apptimize.flowFlag;
        // The tag is the thread id truncated to int. TrafficStats reserves 0xFFFFFF00..0xFFFFFFFF,
        // which as int is -256..-1.
        int tag = (int) Thread.currentThread().getId();
        // Move the tag out of the range -256..-1
        do {
            // As int comparisons, this breaks when tag < -256 or tag > -1. A tag inside the range
            // is raised by 100 per pass, e.g. -256 → -156 → -56 → 44.
            if (tag < 0xFFFFFF00 || tag > 0xFFFFFFFF) {
                break;
            }
            tag += 100;
            if (breakLoops) {
                break;
            }
        } while (true);
        TrafficStats.setThreadStatsTag(tag);
    }

    public static File getExternalFile() {
        // Relaxes StrictMode's disk-write check for this thread only while the path is built. The
        // finally block restores the previous policy even if building the File throws. No file is
        // created on disk.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), strings[16]);
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

}
