/*
 * Hosts the TV browse fragment. Only on a fresh start does it also run log setup, an update check
 * and a device security check. A failed security check shows a dialog that cannot be cancelled:
 * EXIT closes all activities and ends the process, and OK just dismisses it.
 */
package app.telnenia.corbit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.telnenia.corbit.security.SecurityManager;

/**
 * Loads {@link MainFragment}.
 */
public class MainActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On restore this whole block is skipped, because the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            // commitNow runs the transaction synchronously, so the fragment is attached before the
            // steps below run.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_browse_fragment,
                            new MainFragment())
                    .commitNow();



                    PlayerLogHelper.init(this);

                    AppUpdater updater = new AppUpdater(this);
                    updater.checkForUpdates();

                    checkSecurity();

        }
    }

    private void checkSecurity() {
        if (!SecurityManager.isDeviceSecure(this)) {
             // The checks run in the order rooted, emulator, tools, and the first true one picks
             // the message. If none is true but isDeviceSecure failed, the generic integrity
             // message is shown.
             String reason = SecurityManager.isRooted() ? "Rooted device detected" :
                           SecurityManager.isEmulator() ? "Emulator detected" :
                           SecurityManager.detectFrida() ? "Unauthorized tools detected" :
                           "Application integrity check failed";

             new android.app.AlertDialog.Builder(this)
                 .setTitle("Security Warning")
                 .setMessage(reason)
                 .setCancelable(false)
                 .setNegativeButton("EXIT", (di, i) -> {
                     finishAffinity();
                     // System.exit ends the process after finishAffinity has closed this task's
                     // activities.
                     System.exit(0);
                 })
                 .setPositiveButton("OK", (di, i) -> {})
                 .show();
        }
    }

    private void checkAppUpdate() {

       Intent intent = new Intent(this, UpdateActivity.class);
startActivity(intent);
    }
}
