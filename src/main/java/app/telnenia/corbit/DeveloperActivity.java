/*
 * Shows a developer screen with four buttons. They open the log viewer, delete the app cache
 * directory, throw a test crash, and show brand, model and Android version in a dialog. Each
 * button scales up while focused, so the current D-pad selection is visible.
 */
package app.telnenia.corbit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class DeveloperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);

        Button btnShowLogs = findViewById(R.id.btnShowLogs);
        Button btnClearCache = findViewById(R.id.btnClearCache);
        Button btnForceCrash = findViewById(R.id.btnForceCrash);
        Button btnShowDeviceInfo = findViewById(R.id.btnShowDeviceInfo);

        btnShowLogs.setOnClickListener(v -> {
            startActivity(new Intent(this, LogViewerActivity.class));
        });

        // Only a thrown exception shows the failure toast; deleteDir's boolean result is not
        // checked. The cache directory itself is removed as well as its contents.
        btnClearCache.setOnClickListener(v -> {
            try {
                deleteDir(getCacheDir());
                Toast.makeText(this, "Cache cleared!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Failed to clear cache", Toast.LENGTH_SHORT).show();
            }
        });

        btnForceCrash.setOnClickListener(v -> {
            // The uncaught exception on the main thread terminates the process.
            throw new RuntimeException("Test Crash Triggered!");
        });

        btnShowDeviceInfo.setOnClickListener(v -> {
            String info = "Brand: " + Build.BRAND + "\n" +
                    "Model: " + Build.MODEL + "\n" +
                    "Android: " + Build.VERSION.RELEASE + "\n" +
                    "SDK: " + Build.VERSION.SDK_INT;

            new AlertDialog.Builder(this)
                    .setTitle("Device Info")
                    .setMessage(info)
                    .setPositiveButton("OK", null)
                    .show();
        });

        // Apply focus effects to all buttons
        applyFocusAnimation(btnShowLogs);
        applyFocusAnimation(btnClearCache);
        applyFocusAnimation(btnForceCrash);
        applyFocusAnimation(btnShowDeviceInfo);
    }

    @Override
    public void onBackPressed() {
        // finish() closes only this screen and returns to whatever activity launched it.
        finish(); // Properly handles back button to exit the activity
    }

    /**
     * Deletes a file, or a directory tree depth first. It stops and returns false at the first
     * child that cannot be deleted. A directory is removed last because File.delete only removes
     * empty directories. It returns false for null or a path that is neither a file nor a
     * directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * The button grows to 106% on focus and returns to 100% on blur, each over 150 ms.
     */
    private void applyFocusAnimation(Button b) {
        b.setOnFocusChangeListener((v, hasFocus) -> {
            v.animate()
                    .scaleX(hasFocus ? 1.06f : 1.0f)
                    .scaleY(hasFocus ? 1.06f : 1.0f)
                    .setDuration(150)
                    .start();
        });
    }
}
