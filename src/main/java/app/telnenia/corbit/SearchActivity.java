package app.telnenia.corbit;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts {@link SearchFragment}.
 */
public class SearchActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SearchFragment())
                    .commitNow();
        }
    }
}
