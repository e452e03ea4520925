/*
 * Robolectric tests of SecurityManager's static checks and of the warning MainActivity shows at
 * start. ShadowBuild values set in a test change the build fields these checks read: test-keys
 * tags mean root, while a generic fingerprint or ranchu or goldfish hardware means an emulator.
 * Frida is found by reading a memory-maps file whose path is passed in, and a debuggable flag
 * makes the app count as not secure.
 */
package app.telnenia.corbit.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import app.telnenia.corbit.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void rootIsSeenInTestKeys() {
        ShadowBuild.setTags("release-keys");
        assertFalse(SecurityManager.isRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(SecurityManager.isRooted());
    }

    @Test
    public void emulatorIsSeenInBuildValues() {
        // Robolectric's default build values do not look like an emulator.
        assertFalse(SecurityManager.isEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(SecurityManager.isEmulator());
        // The fingerprint is set back to a device-like value, so the true result below comes from
        // the hardware name alone.
        ShadowBuild.setFingerprint("acme/tv/box:14/AB12/3:user/release-keys");
        ShadowBuild.setHardware("ranchu");
        assertTrue(SecurityManager.isEmulator());
    }

    @Test
    public void fridaIsSeenInTheMemoryMaps() throws Exception {
        // A temp file stands in for a process maps file, with one line per mapping in the same
        // column layout. Only the line naming a frida-agent library gives true, and a missing file
        // gives false rather than an exception.
        File maps = File.createTempFile("maps", null);
        Files.writeString(maps.toPath(), "7f00-7f10 r-xp 00000000 fd:00 1 /system/lib64/libc.so\n");
        assertFalse(SecurityManager.detectFrida(maps.getPath()));
        Files.writeString(maps.toPath(), "7f20-7f30 r-xp 00000000 fd:00 2 /data/local/tmp/frida-agent-64.so\n");
        assertTrue(SecurityManager.detectFrida(maps.getPath()));
        assertFalse(SecurityManager.detectFrida(maps.getPath() + ".missing"));
    }

    @Test
    public void debuggableAppIsNotSecure() {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // This assumes that the default Robolectric build also passes the other checks, so the
        // debuggable flag alone decides the result.
        assertTrue(SecurityManager.isDeviceSecure(RuntimeEnvironment.getApplication()));
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(SecurityManager.isDeviceSecure(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void tvStartWarnsWithTheFirstReasonAndOkDismisses() {
        // Both root and emulator values are set, but the message names only the root reason.
        ShadowBuild.setTags("test-keys");
        ShadowBuild.setHardware("goldfish");
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Security Warning", shadowOf(dialog).getTitle().toString());
        assertEquals("Rooted device detected", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's dismissal is handled on the main looper, so it is run before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
