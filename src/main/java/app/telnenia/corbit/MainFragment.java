/*
 * Builds the TV browse screen. It styles the header, fetches the channel list with Retrofit, and
 * shows one row per category followed by an APP row holding a single Settings card. Clicks are
 * routed by item type. Channel cards open the details screen with a scale-up animation. Settings
 * cards open the settings screen or, after eight quick taps on a card titled Version, the
 * developer screen. The tap counter and last-tap time are fields kept across clicks.
 */
package app.telnenia.corbit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.telnenia.corbit.model.Channel;
import app.telnenia.corbit.model.SettingsItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads rows of channel cards to browse.
 */
public class MainFragment extends BrowseSupportFragment {
    private static final String TAG = "MainFragment";

    private BackgroundManager mBackgroundManager;
    /**
     * Together with lastVersionClick, this detects eight Version taps where no gap exceeds three
     * seconds.
     */
    private int versionClickCount = 0;
    private long lastVersionClick = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prepareBackgroundManager();

        setupUIElements();

        // The fetch is asynchronous. Listeners are set right after it starts, before any rows
        // exist, and they apply to the whole fragment.
        loadRows();

        setupEventListeners();
    }

    private void loadRows() {

        ApiClient.getApi()
                .getChannels()
                .enqueue(new Callback<List<Channel>>() {

                    @Override
                    public void onResponse(Call<List<Channel>> call,
                                           Response<List<Channel>> response) {

                        // A null body, for example from an error response, leaves the screen with
                        // no rows at all, not even the APP row, because setAdapter is never
                        // reached.
                        if (response.body() == null) return;

                        List<Channel> channels = response.body();

                        ArrayObjectAdapter rowsAdapter =
                                new ArrayObjectAdapter(new ListRowPresenter());

                        CardPresenter cardPresenter = new CardPresenter();

                        // index gives each header a sequential id, and the APP row takes the next
                        // free one. For example, three categories get ids 0, 1 and 2, and APP gets
                        // 3.
                        int index = 0;

                        /* ---------------- GROUP CHANNELS BY CATEGORY ---------------- */

                        Map<String, List<Channel>> groupedChannels =
                                new LinkedHashMap<>();

                        // LinkedHashMap keeps categories in order of first appearance, and
                        // channels keep their list order within each group.
                        for (Channel channel : channels) {

                            String category = channel.category;

                            // Missing or empty categories are grouped under "Other". Keys are
                            // case-sensitive, so "News" and "news" become separate rows.
                            if (category == null || category.isEmpty()) {
                                category = "Other";
                            }

                            if (!groupedChannels.containsKey(category)) {
                                groupedChannels.put(category, new ArrayList<>());
                            }

                            groupedChannels.get(category)
                                    .add(channel);
                        }

                        /* ---------------- CREATE CATEGORY ROWS ---------------- */

                        for (Map.Entry<String, List<Channel>> entry
                                : groupedChannels.entrySet()) {

                            ArrayObjectAdapter rowAdapter =
                                    new ArrayObjectAdapter(cardPresenter);

                            // Inserting at index 0 of an empty adapter keeps the group's original
                            // channel order.
                            rowAdapter.addAll(0, entry.getValue());

                            HeaderItem header =
                                    new HeaderItem(index++,
                                            entry.getKey());

                            rowsAdapter.add(new ListRow(
                                    header,
                                    rowAdapter));
                        }

                        /* ---------------- APP SETTINGS ROW ---------------- */

                        HeaderItem appHeader =
                                new HeaderItem(index++, "APP");

                        ArrayObjectAdapter appAdapter =
                                new ArrayObjectAdapter(new SettingsCardPresenter());

                        appAdapter.add(new SettingsItem(
                                "Settings",
                                "Application Settings",
                                R.drawable.ic_settings));

                        ListRow appRow =
                                new ListRow(appHeader, appAdapter);

                        rowsAdapter.add(appRow);

                        // Setting a new adapter replaces every row that was shown before.
                        setAdapter(rowsAdapter);
                    }

                    @Override
                    public void onFailure(Call<List<Channel>> call,
                                          Throwable t) {

                        // On failure the error is only logged, and the browse screen keeps no
                        // rows.
                        Log.e(TAG,
                                "Error fetching channels",
                                t);
                    }
                });
    }

    private void prepareBackgroundManager() {

        // The BackgroundManager must be attached to the window before its color can be set.
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        mBackgroundManager.setColor(
                ContextCompat.getColor(getActivity(),
                        R.color.default_background));
    }

    private void setupUIElements() {

        setTitle(getString(R.string.browse_title));

        setHeadersState(HEADERS_ENABLED);

        setHeadersTransitionOnBackEnabled(true);

        setBrandColor(ContextCompat.getColor(getActivity(), R.color.fastlane_background));

        setSearchAffordanceColor(ContextCompat.getColor(getActivity(), R.color.search_opaque));

        // The search affordance opens the search screen with a fade instead of the default
        // transition.
        setOnSearchClickedListener(view -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // This matches any row whose header is exactly "Search". A channel category with that
            // name would therefore open search instead of details for its cards.
            if (row instanceof ListRow && "Search".equals(((ListRow) row).getHeaderItem().getName())) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (item instanceof Channel) {
                Channel channel = (Channel) item;

                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                // The channel travels under the key "Movie", so the receiving screen has to read
                // that exact key.
                intent.putExtra("Movie", channel);

                // The scale-up starts from the clicked card's full bounds, so the new screen
                // appears to grow out of the card.
                Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(itemViewHolder.view,
                        0, 0, itemViewHolder.view.getWidth(), itemViewHolder.view.getHeight()).toBundle();
                startActivity(intent, bundle);
            }

            // This separate if runs after the branches above. A SettingsItem is not a Channel, so
            // only this block acts on settings cards.
            if (item instanceof SettingsItem) {

                SettingsItem setting = (SettingsItem) item;

                // Titles are compared exactly, with case, against the card text.
                if ("Settings".equals(setting.title)) {
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    startActivity(intent);
                }
                 else if ("Version".equals(setting.title)) {
                        long now = System.currentTimeMillis();

                        // Reset count if clicked after 3 seconds
                        if (now - lastVersionClick > 3000) {
                            versionClickCount = 0;
                        }

                        // Example: taps one second apart reach eight on the eighth tap. A 3.5 s
                        // pause before a tap resets the counter, so that tap counts as 1.
                        lastVersionClick = now;
                        versionClickCount++;

                        if (versionClickCount >= 8) {
                            // The counter is cleared on success, so reopening the developer screen
                            // needs another eight taps.
                            versionClickCount = 0;
                            Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                            startActivity(intent);
                        }
                    }
                }

        }
    }
}
