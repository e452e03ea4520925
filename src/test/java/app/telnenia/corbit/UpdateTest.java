/*
 * Robolectric tests of the in-app updater, checked from the start-up dialog, from AppUpdater run
 * on AboutActivity and from UpdateActivity's screen. Each test first calls serveUpdate, which
 * starts a mock server whose /update answer names a version, a changelog, an APK link and a force
 * flag. It then waits for the dialog or screen text and, where it downloads, checks the install
 * intent and the saved file. The tests take the installed version to be 2. The @Before step clears
 * FileProvider's cache, and the @After step shuts down the server that serveUpdate stored, so each
 * test must call serveUpdate.
 */
package app.telnenia.corbit;

import static app.telnenia.corbit.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private MockWebServer server;

    /** FileProvider keeps each authority's roots for good; Robolectric gives each test new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // If this is not cleared, a root kept from an earlier test points at that test's cache
        // folder, and this test's update.apk would fall outside every known root when a content
        // URI is made for it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void serveUpdate(int versionCode, boolean force) throws Exception {
        // For example, serveUpdate(3, false) gives version_code 3, version_name "3" and
        // force_update false. The apk_url points at files/app.apk, which the second path and body
        // pair serves as the bytes "APK-BYTES".
        server = TestServer.start("/update", "{\"version_code\":" + versionCode
                        + ",\"version_name\":\"" + versionCode + "\",\"apk_url\":\"{base}files/app.apk\","
                        + "\"changelog\":[\"Faster start\",\"New guide\"],\"force_update\":" + force + "}",
                "/files/app.apk", "APK-BYTES");
    }

    private static void assertInstalls(Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent it polls for, because a lambda
        // cannot assign a local variable.
        Intent[] install = new Intent[1];
        // The download runs in the background, so this polls until the activity starts something;
        // getNextStartedActivity also removes the intent it returns.
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://app.telnenia.corbit.provider/updates/update.apk",
                install[0].getData().toString());
        // The URI above and this file show that the download is saved to the cache folder's
        // updates/update.apk and offered through the app's FileProvider authority.
        File apk = new File(activity.getCacheDir(), "updates/update.apk");
        assertEquals("APK-BYTES", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void newerVersionAtTvStartOffersDialogThatInstalls() throws Exception {
        serveUpdate(3, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The title is matched because MainActivity may show other dialogs at start, such as the
        // security warning.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Update available".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Message layout: "Version " plus version_name, a blank line, then one "• " line for each
        // changelog entry in order.
        assertEquals("Version 3\n\n• Faster start\n• New guide", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstalls(activity);
    }

    @Test
    public void currentOrOlderVersionShowsNothing() throws Exception {
        serveUpdate(2, false);
        new AppUpdater(Robolectric.buildActivity(AboutActivity.class).setup().get()).checkForUpdates();
        // No request within 5 seconds gives null rather than failure. A missing dialog cannot be
        // waited for the way a shown one can, so the sleep gives the response time to be handled
        // before the check.
        server.takeRequest(5, TimeUnit.SECONDS);
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateCannotBeSkipped() throws Exception {
        serveUpdate(5, true);
        new AppUpdater(Robolectric.buildActivity(AboutActivity.class).setup().get()).checkForUpdates();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // With force_update true, the dialog cannot be cancelled and has no visible skip button.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void updateScreenShowsVersionsAndDownloadsToInstall() throws Exception {
        serveUpdate(3, false);
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView latest = activity.findViewById(R.id.tvLatestVersion);
        // Current version 2 appears at once, while the latest version appears only after the
        // /update response, so the test waits on that view.
        waitFor(() -> latest.getText().toString().equals("Latest version: 3"));
        assertEquals("Current version: 2",
                ((TextView) activity.findViewById(R.id.tvCurrentVersion)).getText().toString());
        assertEquals("• Faster start\n• New guide",
                ((TextView) activity.findViewById(R.id.tvChangelog)).getText().toString());

        activity.findViewById(R.id.btnDownloadUpdate).performClick();
        assertInstalls(activity);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tvPercent)).getText().toString());
    }
}
