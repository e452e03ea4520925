package app.telnenia.corbit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * App name and version, built in code.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.parseColor("#101820"));

        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextColor(Color.WHITE);
        name.setTextSize(28);

        TextView version = new TextView(this);
        version.setText("Version " + AppUpdater.CURRENT_VERSION_NAME);
        version.setTextColor(Color.parseColor("#B0BEC5"));
        version.setTextSize(18);

        layout.addView(name);
        layout.addView(version);
        setContentView(layout);
    }
}
