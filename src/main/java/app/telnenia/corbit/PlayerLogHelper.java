/*
 * Reports video playback events to two Firebase services at once: each method writes breadcrumbs
 * or custom keys to Crashlytics and a named event with a Bundle of parameters to Analytics, and
 * the start method also writes to logcat. All state is the one static Analytics handle, so init
 * must run once with a Context before any logging method, or the logEvent calls meet a null field.
 */
package app.telnenia.corbit;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PlayerLogHelper {

    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    // Start
    public static void logPlaybackStart(String videoId, String videoTitle, String drmType) {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.log("Playback Started");
        // Custom keys ride along with later crash reports; calling this again for another video
        // overwrites the same keys.
        crashlytics.setCustomKey("VideoID", videoId);
        crashlytics.setCustomKey("VideoTitle", videoTitle);
        crashlytics.setCustomKey("DRMType", drmType);

        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        bundle.putString("title", videoTitle);
        bundle.putString("drm_type", drmType);

        analytics.logEvent("playback_start", bundle);

        Log.d("PLAYER", "Playback Started");
    }

    // Error
    public static void logPlaybackError(Exception e, String videoId) {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.setCustomKey("VideoID", videoId);
        // The key is set before recording so the non-fatal report carries this video's id.
        crashlytics.recordException(e);

        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        // getMessage can be null for some exceptions; the bundle then holds a null string for the
        // error parameter.
        bundle.putString("error", e.getMessage());

        analytics.logEvent("playback_error", bundle);
    }

    // Buffering
    public static void logBuffering(String videoId) {

        FirebaseCrashlytics.getInstance()
                .log("Buffering Video: " + videoId);

        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);

        analytics.logEvent("video_buffering", bundle);
    }

    // Completed
    public static void logPlaybackComplete(String videoId, long duration) {

        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        bundle.putLong("watched_seconds", duration);

        analytics.logEvent("playback_complete", bundle);

        FirebaseCrashlytics.getInstance()
                .log("Playback Complete");
    }
}
