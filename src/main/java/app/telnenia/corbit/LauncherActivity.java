/*
 * Chooses the TV or the phone interface at launch, then finishes itself. isTV is public and
 * static, and treats a device as a TV if any one of three signals holds.
 */
package app.telnenia.corbit;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTV(this)) {

            startActivity(new Intent(this, MainActivity.class));

        } else {

            startActivity(new Intent(this, MobileActivity.class));
        }

        // Calling finish() after startActivity keeps this screen off the back stack, so pressing
        // back does not return to it.
        finish();
    }

    public static boolean isTV(Context context) {

        PackageManager pm = context.getPackageManager();

        UiModeManager uiModeManager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        boolean leanbackFeature =
                pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);

        boolean televisionFeature =
                pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION);

        boolean televisionMode =
                uiModeManager != null &&
                        uiModeManager.getCurrentModeType() ==
                                Configuration.UI_MODE_TYPE_TELEVISION;

        // A single signal is enough. For example, a device in television UI mode that declares
        // neither feature still counts as a TV.
        return leanbackFeature || televisionFeature || televisionMode;
    }
}
