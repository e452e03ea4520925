package app.telnenia.corbit;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.telnenia.corbit.model.UpdateModel;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Update screen: current and latest version, changelog, and a download with progress that ends
 * in the package installer.
 */
public class UpdateActivity extends AppCompatActivity {

    private TextView tvLatestVersion;
    private TextView tvChangelog;
    private TextView tvPercent;
    private ProgressBar progressBar;
    private Button btnDownloadUpdate;

    private AppUpdater appUpdater;
    private UpdateModel latest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        appUpdater = new AppUpdater(this);

        TextView tvCurrentVersion = findViewById(R.id.tvCurrentVersion);
        tvLatestVersion = findViewById(R.id.tvLatestVersion);
        tvChangelog = findViewById(R.id.tvChangelog);
        tvPercent = findViewById(R.id.tvPercent);
        progressBar = findViewById(R.id.progressBar);
        btnDownloadUpdate = findViewById(R.id.btnDownloadUpdate);
        Button btnCheckUpdate = findViewById(R.id.btnCheckUpdate);

        tvCurrentVersion.setText("Current version: " + AppUpdater.CURRENT_VERSION_NAME);
        btnDownloadUpdate.setEnabled(false);

        btnCheckUpdate.setOnClickListener(v -> checkUpdate());
        btnDownloadUpdate.setOnClickListener(v -> downloadUpdate());

        checkUpdate();
    }

    private void checkUpdate() {
        tvLatestVersion.setText("Checking for updates...");

        ApiClient.getApi().getUpdate().enqueue(new Callback<UpdateModel>() {
            @Override
            public void onResponse(Call<UpdateModel> call, Response<UpdateModel> response) {
                latest = response.body();
                if (latest == null) {
                    tvLatestVersion.setText("Could not check for updates");
                    return;
                }
                boolean newer = latest.version_code > AppUpdater.CURRENT_VERSION_CODE;
                tvLatestVersion.setText("Latest version: " + latest.version_name
                        + (newer ? "" : " (up to date)"));
                tvChangelog.setText(AppUpdater.changelog(latest).trim());
                btnDownloadUpdate.setEnabled(newer);
            }

            @Override
            public void onFailure(Call<UpdateModel> call, Throwable t) {
                tvLatestVersion.setText("Could not check for updates");
            }
        });
    }

    private void downloadUpdate() {
        btnDownloadUpdate.setEnabled(false);

        appUpdater.download(latest.apk_url, new AppUpdater.DownloadListener() {
            @Override
            public void onProgress(int percent) {
                progressBar.setProgress(percent);
                tvPercent.setText(percent + "%");
            }

            @Override
            public void onDownloaded(File apk) {
                appUpdater.install(apk);
            }

            @Override
            public void onFailed(Exception e) {
                tvPercent.setText("Download failed");
                btnDownloadUpdate.setEnabled(true);
            }
        });
    }
}
