package app.telnenia.corbit;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts {@link VideoDetailsFragment}, which shows the channel of the "Movie" extra.
 */
public class VideoDetailsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.details_fragment, new VideoDetailsFragment())
                    .commitNow();
        }
    }
}
