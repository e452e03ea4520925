/*
 * Shows a settings menu whose rows open other screens: the update row starts UpdateActivity, the
 * about row AboutActivity, and repeated taps on the version row open DeveloperActivity. onCreate
 * runs initViews before setupVersion and setupClicks, since both use the views it looks up.
 */
package app.telnenia.corbit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MobileSettingsActivity extends AppCompatActivity {

    private AppUpdater appUpdater;
    private LinearLayout layoutPlayer;
    private LinearLayout layoutAppearance;
    private LinearLayout layoutNetwork;
    private LinearLayout layoutUpdate;
    private LinearLayout layoutAbout;

    private LinearLayout layoutVersion;
    private TextView tvVersion;

    /**
     * Tap counter and wall-clock time of the last tap on the version row; both reset whenever the
     * activity is recreated.
     */
    private int versionClickCount = 0;
    private long lastVersionClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_settings);

        appUpdater = new AppUpdater(this);

        // Must run first; setupVersion and setupClicks dereference the fields it fills.
        initViews();
        setupVersion();
        setupClicks();
    }

    private void initViews() {

        layoutPlayer = findViewById(R.id.layoutPlayer);
        layoutAppearance = findViewById(R.id.layoutAppearance);
        layoutNetwork = findViewById(R.id.layoutNetwork);
        layoutUpdate = findViewById(R.id.layoutUpdate);
        layoutAbout = findViewById(R.id.layoutAbout);

        layoutVersion = findViewById(R.id.layoutVersion);
        tvVersion = findViewById(R.id.tvVersion);
    }

    private void setupVersion() {
        tvVersion.setText("v2");
    }

    private void setupClicks() {

        layoutPlayer.setOnClickListener(v -> {
        });

        layoutAppearance.setOnClickListener(v -> {
        });

        layoutNetwork.setOnClickListener(v -> {
        });

        layoutUpdate.setOnClickListener(v -> {
            startActivity(new Intent(this, UpdateActivity.class));
        });

        layoutAbout.setOnClickListener(v -> {
            startActivity(new Intent(this, AboutActivity.class));
        });

        // Eight taps on the version row, each within 3 seconds of the last, open the developer screen
        layoutVersion.setOnClickListener(v -> {
            long now = System.currentTimeMillis();

            // A gap of more than 3000 ms restarts the count, so this tap counts as the first; taps
            // at 0 s, 2 s and 6 s leave the count at 1 after the third.
            if (now - lastVersionClick > 3000) {
                versionClickCount = 0;
            }

            lastVersionClick = now;
            versionClickCount++;

            if (versionClickCount >= 8) {
                // Reset before starting the screen, so coming back needs a fresh run of eight
                // taps.
                versionClickCount = 0;
                startActivity(new Intent(this, DeveloperActivity.class));
            }
        });
    }
}
