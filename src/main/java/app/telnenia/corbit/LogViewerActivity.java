package app.telnenia.corbit;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This app's own log from logcat, newest at the end, in a scrolling text built in code.
 */
public class LogViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.BLACK);

        TextView logText = new TextView(this);
        logText.setTextColor(Color.GREEN);
        logText.setTextSize(12);
        logText.setPadding(16, 16, 16, 16);
        logText.setTextIsSelectable(true);
        logText.setText(readLog());

        scrollView.addView(logText);
        setContentView(scrollView);

        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    /** The log of this process, or the reason it cannot be read. */
    private String readLog() {
        StringBuilder log = new StringBuilder();
        try {
            java.lang.Process logcat = Runtime.getRuntime()
                    .exec(new String[]{"logcat", "-d", "--pid=" + Process.myPid()});
            try (BufferedReader reader =
                         new BufferedReader(new InputStreamReader(logcat.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            return "Cannot read the log: " + e.getMessage();
        }
        return log.toString();
    }
}
