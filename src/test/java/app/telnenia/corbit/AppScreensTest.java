/*
 * Checks under Robolectric what the app's screens and helpers do without any HTTP server. Each
 * test builds an activity or object and triggers clicks or drawing. It then reads back what
 * Robolectric's shadows record: started intents, toasts, dialogs, log lines, shared preferences or
 * drawn text. The started() helper takes the next started activity from the shadow's queue and
 * removes it, so each click is checked right after it happens.
 */
package app.telnenia.corbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /**
     * Returns the short class name, such as ".AboutActivity"; if nothing was started, it throws
     * NullPointerException and the test fails.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void launcherOpensPhoneUi() {
        assertEquals(".MobileActivity",
                started(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
    }

    @Test
    @Config(qualifiers = "television")
    public void launcherOpensTvUiInTelevisionMode() {
        Context context = RuntimeEnvironment.getApplication();
        // The qualifier sets the resources, and the shadow manager's mode type is set too, so both
        // ways of asking for the UI mode report television.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals(".MainActivity",
                started(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
    }

    @Test
    public void appStartWritesDeviceProfile() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the counter before calling onCreate again, because Robolectric already ran
        // onCreate once when it created the application; the expectation is therefore relative,
        // not 1.
        int opened = app.getSharedPreferences("telnenia_device", Context.MODE_PRIVATE).getInt("open_count", 0);
        app.onCreate();
        assertEquals(opened + 1,
                app.getSharedPreferences("telnenia_device", Context.MODE_PRIVATE).getInt("open_count", 0));
        // get(0) is the earliest line under each tag, which may come from the onCreate that
        // Robolectric ran rather than from this one.
        assertTrue(ShadowLog.getLogsForTag("Firestore").get(0).msg.startsWith("set devices/"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("device_install"));
    }

    @Test
    public void phoneSettingsRowsOpenScreens() {
        MobileSettingsActivity activity = Robolectric.buildActivity(MobileSettingsActivity.class).setup().get();
        assertEquals("v2", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        activity.findViewById(R.id.layoutUpdate).performClick();
        assertEquals(".UpdateActivity", started(activity));
        activity.findViewById(R.id.layoutAbout).performClick();
        assertEquals(".AboutActivity", started(activity));
        // Taps the version row eight times with no pause in between, then expects the developer
        // screen as the next started activity.
        for (int tap = 1; tap <= 8; tap++) {
            activity.findViewById(R.id.layoutVersion).performClick();
        }
        assertEquals(".DeveloperActivity", started(activity));
    }

    @Test
    public void developerScreenActions() throws Exception {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        activity.findViewById(R.id.btnShowLogs).performClick();
        assertEquals(".LogViewerActivity", started(activity));

        File cached = new File(activity.getCacheDir(), "images/a.png");
        // mkdirs and createNewFile both return true only when they create something new, so this
        // also proves the file did not exist beforehand.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        activity.findViewById(R.id.btnClearCache).performClick();
        // The images folder itself must be gone, not just emptied, so clearing the cache removes
        // directories recursively.
        assertFalse(cached.getParentFile().exists());
        assertEquals("Cache cleared!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnShowDeviceInfo).performClick();
        // Idles the main looper so that anything the click posted has run before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String info = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Passing info as the message prints the whole dialog text if the check fails.
        assertTrue(info, info.startsWith("Brand: ") && info.contains("\nSDK: 35"));

        // The click handler throws on the test thread, so the crash surfaces as a RuntimeException
        // from performClick.
        assertThrows(RuntimeException.class,
                () -> activity.findViewById(R.id.btnForceCrash).performClick());
    }

    @Test
    public void deleteDirRemovesNestedFoldersAndRefusesMissingPaths() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tree");
        File leaf = new File(root, "a/b/c.txt");
        assertTrue(leaf.getParentFile().mkdirs() && leaf.createNewFile());
        // deleteDir returns true after removing a tree three levels deep. It returns false for a
        // path that is already gone, and false for null without throwing.
        assertTrue(DeveloperActivity.deleteDir(root));
        assertFalse(root.exists());
        assertFalse(DeveloperActivity.deleteDir(root));
        assertFalse(DeveloperActivity.deleteDir(null));
    }

    @Test
    public void logViewerShowsWhyTheLogCannotBeRead() {
        LogViewerActivity activity = Robolectric.buildActivity(LogViewerActivity.class).setup().get();
        // The text has no id the test can use, so it is reached by position: the content frame's
        // first child is a ScrollView, and its first child is the TextView.
        ScrollView scroll = (ScrollView) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        // Only the fixed prefix is checked; the rest carries the reason the read failed.
        assertTrue(text, text.startsWith("Cannot read the log: "));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        android.view.ViewGroup layout = (android.view.ViewGroup) content.getChildAt(0);
        assertEquals("TelneNia Corbit", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("Version 2", ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void timelineDrawsTwentyHalfHourLabelsFromTwoHoursBack() {
        TimelineView timeline = new TimelineView(RuntimeEnvironment.getApplication(), null);
        // At 3600 px wide the canvas holds all 20 labels at 180 px spacing; the last starts at 19
        // × 180 = 3420.
        Canvas canvas = new Canvas(Bitmap.createBitmap(3600, 100, Bitmap.Config.ARGB_8888));
        timeline.draw(canvas);

        // The expected first label is the current hour minus two with minutes set to zero. For
        // example, at 14:47 the labels are 12:00 PM, 12:30 PM and so on, 20 of them spanning ten
        // hours.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, -2);
        time.set(Calendar.MINUTE, 0);
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        assertEquals(20, shadowOf(canvas).getTextHistoryCount());
        for (int i = 0; i < 20; i++) {
            assertEquals(format.format(time.getTime()), shadowOf(canvas).getDrawnTextEvent(i).text);
            // Each label's x is exactly its index times 180, so label 3 sits at 540.
            assertEquals(i * 180f, shadowOf(canvas).getDrawnTextEvent(i).x, 0f);
            time.add(Calendar.MINUTE, 30);
        }
    }

    @Test
    public void helpersDoWhatTheirCodeSays() {
        Context context = RuntimeEnvironment.getApplication();
        String id = CrashlyticsHelper.getDeviceId(context);
        // The device id must be the same across calls and, by the last assert, not empty.
        assertEquals(id, CrashlyticsHelper.getDeviceId(context));
        assertThrows(RuntimeException.class, CrashlyticsHelper::testCrash);

        // init runs before logging. Then the newest line under the tag is read, because lines
        // logged earlier, for example at app start, come before it.
        PlayerLogHelper.init(context);
        PlayerLogHelper.logPlaybackStart("7", "News One", "widevine");
        String event = ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg;
        assertTrue(event, event.startsWith("playback_start") && event.contains("video_id=7"));

        GridItemPresenter presenter = new GridItemPresenter();
        // The view holder's view is itself a TextView, and binding a String item sets its text.
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(context));
        presenter.onBindViewHolder(holder, "Settings");
        assertEquals("Settings", ((TextView) holder.view).getText().toString());
        assertNotEquals("", id);
    }
}
