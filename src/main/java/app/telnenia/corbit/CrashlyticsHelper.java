/*
 * Collects device and app facts and reports them three ways: as Crashlytics custom keys, as an
 * Analytics event on the first open, and as a Firestore document keyed by the Android ID. init
 * reads memory, locale, the TV feature flag and an open counter kept in a private preferences
 * file. It then reuses the same local values for all three destinations, so they report matching
 * data. getDeviceId keeps a separate random UUID in that same preferences file, which init never
 * reads. The other methods forward to Crashlytics or throw a RuntimeException unconditionally.
 */
package app.telnenia.corbit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CrashlyticsHelper {

    private static final String PREF_NAME = "telnenia_device";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_OPEN_COUNT = "open_count";

    public static void init(Context context) {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        // The Android ID becomes the Crashlytics user id, the DeviceID key, the analytics
        // device_id and the Firestore document id.
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        crashlytics.setUserId(deviceId);

        /* ================= DEVICE INFO ================= */

        long totalRam = 0;
        // Both values stay 0 when the ActivityManager is unavailable, and those zeros are still
        // written into the Firestore profile.
        long freeRam = 0;

        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {

            ActivityManager.MemoryInfo mem =
                    new ActivityManager.MemoryInfo();

            am.getMemoryInfo(mem);

            // Dividing bytes by 1048576 (1024 × 1024) gives whole mebibytes, rounded down; for
            // example 3,221,225,472 bytes gives 3072.
            totalRam = mem.totalMem / 1048576L;
            freeRam = mem.availMem / 1048576L;

            crashlytics.setCustomKey("TotalRAM_MB", totalRam);
            crashlytics.setCustomKey("AvailableRAM_MB", freeRam);
        }

        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();

        crashlytics.setCustomKey("Country", country);
        crashlytics.setCustomKey("Language", language);

        boolean isTV =
                context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_LEANBACK);

        crashlytics.setCustomKey("IsAndroidTV", isTV);

        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // The stored count is incremented before it is written back, so the very first call sees
        // 1. apply() persists asynchronously, but the in-memory value is used immediately.
        int openCount = prefs.getInt(KEY_OPEN_COUNT, 0) + 1;

        prefs.edit()
                .putInt(KEY_OPEN_COUNT, openCount)
                .apply();

        crashlytics.setCustomKey("AppOpenCount", openCount);

        crashlytics.setCustomKey("Brand", Build.BRAND);
        crashlytics.setCustomKey("Model", Build.MODEL);
        crashlytics.setCustomKey("Manufacturer", Build.MANUFACTURER);
        crashlytics.setCustomKey("Device", Build.DEVICE);
        crashlytics.setCustomKey("Product", Build.PRODUCT);
        crashlytics.setCustomKey("Hardware", Build.HARDWARE);
        crashlytics.setCustomKey("Fingerprint", Build.FINGERPRINT);

        crashlytics.setCustomKey("AndroidVersion", Build.VERSION.RELEASE);
        crashlytics.setCustomKey("SDK_INT", Build.VERSION.SDK_INT);

        crashlytics.setCustomKey("DeviceID", deviceId);

        // The first entry of SUPPORTED_ABIS is the device's preferred ABI; "unknown" covers an
        // empty array.
        String cpuAbi =
                Build.SUPPORTED_ABIS.length > 0
                        ? Build.SUPPORTED_ABIS[0]
                        : "unknown";

        crashlytics.setCustomKey("CPU_ABI", cpuAbi);

        // The version values are literals here rather than read from the package info, so they
        // must be updated by hand.
        crashlytics.setCustomKey("VersionName", "2");
        crashlytics.setCustomKey("VersionCode", 2);

        // installTime stays 0 if the package lookup throws. In that case the exception is recorded
        // and the InstallTime key is not set, but 0 still goes to Firestore.
        long installTime = 0;

        try {

            installTime =
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0)
                            .firstInstallTime;

            crashlytics.setCustomKey("InstallTime", installTime);

        } catch (Exception e) {

            crashlytics.recordException(e);
        }

        /* ================= ANALYTICS EVENT ================= */

        Bundle bundle = new Bundle();

        // This bundle is built on every call but is sent only when openCount is 1.
        bundle.putString("device_id", deviceId);
        bundle.putString("brand", Build.BRAND);
        bundle.putString("model", Build.MODEL);
        bundle.putString("android_version", Build.VERSION.RELEASE);
        bundle.putString("country", country);
        bundle.putString("language", language);
        bundle.putString("app_version", "2");

        // Logged on the first start only.
        if (openCount == 1) analytics.logEvent("device_install", bundle);

        /* ================= FIRESTORE DEVICE PROFILE ================= */

        Map<String, Object> device = new HashMap<>();

        // The map reuses the values computed above, so Firestore and the Crashlytics keys agree.
        device.put("deviceId", deviceId);
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("device", Build.DEVICE);
        device.put("product", Build.PRODUCT);
        device.put("hardware", Build.HARDWARE);
        device.put("fingerprint", Build.FINGERPRINT);

        device.put("androidVersion", Build.VERSION.RELEASE);
        device.put("sdkInt", Build.VERSION.SDK_INT);

        device.put("cpuAbi", cpuAbi);

        device.put("country", country);
        device.put("language", language);

        device.put("isAndroidTV", isTV);

        device.put("totalRamMB", totalRam);
        device.put("availableRamMB", freeRam);

        device.put("appOpenCount", openCount);
        device.put("appVersion", "2");
        device.put("versionCode", 2);

        device.put("installTime", installTime);

        // lastSeen is refreshed on each call. set() without merge options replaces the whole
        // document, so any field not in this map is removed.
        device.put("lastSeen", System.currentTimeMillis());

        // No completion listener is attached, so the outcome of the write is not checked here.
        firestore.collection("devices")
                .document(deviceId)
                .set(device);
    }

    /**
     * Returns a persistent random UUID, creating and storing one on the first call. It is
     * independent of the Android ID that init reports.
     */
    public static String getDeviceId(Context context) {

        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String id = prefs.getString(KEY_DEVICE_ID, null);

        if (id == null) {

            id = UUID.randomUUID().toString();

            prefs.edit()
                    .putString(KEY_DEVICE_ID, id)
                    .apply();
        }

        return id;
    }

    /**
     * Records a non-fatal exception in Crashlytics without stopping the app.
     */
    public static void logException(Exception e) {

        FirebaseCrashlytics.getInstance()
                .recordException(e);
    }

    /**
     * Adds a breadcrumb line that Crashlytics attaches to the next report.
     */
    public static void log(String message) {

        FirebaseCrashlytics.getInstance()
                .log(message);
    }

    public static void testCrash() {
        throw new RuntimeException("Test Crash From TelneNia");
    }
}
