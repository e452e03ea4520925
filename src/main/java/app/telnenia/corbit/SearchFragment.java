/*
 * Runs a live channel search in a leanback search screen. On creation it fetches the full channel
 * list once through Retrofit into allChannels; each query change or submit then schedules a filter
 * over that in-memory list, and the matches are grouped into one row per category in mRowsAdapter,
 * which the framework reads through getResultsAdapter. Clicking a channel card opens the details
 * screen with that channel attached.
 */
package app.telnenia.corbit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.telnenia.corbit.model.Channel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider {

    /**
     * Results adapter handed to the framework; updateRows clears and refills it on every search,
     * so the screen shows only the latest query's results.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Main-thread handler used to debounce searches; its queue holds at most the one pending
     * search.
     */
    private final Handler mHandler = new Handler();

    private static final int SEARCH_DELAY_MS = 300;

    /**
     * Replaced wholesale when the network call returns a body; until then searches scan an empty
     * list.
     */
    private List<Channel> allChannels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        setSearchResultProvider(this);

        setOnItemViewClickedListener(new ItemClickedListener());

        loadChannels();
    }

    private void loadChannels() {

        ApiClient.getApi().getChannels()
                .enqueue(new Callback<List<Channel>>() {

                    @Override
                    public void onResponse(Call<List<Channel>> call,
                                           Response<List<Channel>> response) {

                        // On failure or a null body, the previous list (initially empty) stays in
                        // use, and a toast tells that searches will find nothing.
                        if (response.body() != null) {
                            allChannels = response.body();
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Channel>> call,
                                          Throwable t) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Failed to load channels", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        performSearch(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        performSearch(query);
        return true;
    }

    private void performSearch(String query) {

        // Dropping any pending search first debounces typing: for quick keystrokes n, ne, new
        // within 300 ms, only the search for new runs.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.postDelayed(() -> {

            // An empty or null query clears the results instead of matching every channel.
            if (TextUtils.isEmpty(query)) {
                mRowsAdapter.clear();
                return;
            }

            List<Channel> searchResults = new ArrayList<>();

            for (Channel channel : allChannels) {

                // Matching is a case-insensitive substring test on name, then category; the
                // else-if keeps a channel that matches both from being added twice. A query of
                // news matches a channel named World News.
                if (channel.name != null &&
                        channel.name.toLowerCase().contains(query.toLowerCase())) {

                    searchResults.add(channel);

                } else if (channel.category != null &&
                        channel.category.toLowerCase()
                                .contains(query.toLowerCase())) {

                    searchResults.add(channel);
                }
            }

            updateRows(searchResults);

        }, SEARCH_DELAY_MS);
    }

    private void updateRows(List<Channel> channels) {

        mRowsAdapter.clear();

        // With no matches, a single header-only row with an empty card adapter shows the message,
        // rather than leaving the results blank.
        if (channels.isEmpty()) {

            HeaderItem header =
                    new HeaderItem(0, "No results found");

            mRowsAdapter.add(
                    new ListRow(header,
                            new ArrayObjectAdapter(
                                    new CardPresenter())));

            return;
        }

        // LinkedHashMap keeps categories in the order their first channel appears in the results,
        // so rows follow the channel list order.
        Map<String, List<Channel>> categoryMap =
                new LinkedHashMap<>();

        for (Channel ch : channels) {

            // Null or empty categories share one Other row.
            String category =
                    ch.category != null &&
                            !ch.category.isEmpty()
                            ? ch.category
                            : "Other";

            if (!categoryMap.containsKey(category)) {
                categoryMap.put(category,
                        new ArrayList<>());
            }

            categoryMap.get(category).add(ch);
        }

        // Header ids run 0, 1, 2 in row order.
        int index = 0;

        for (Map.Entry<String, List<Channel>> entry :
                categoryMap.entrySet()) {

            ArrayObjectAdapter rowAdapter =
                    new ArrayObjectAdapter(
                            new CardPresenter());

            // The row adapter is new and empty, so inserting at 0 keeps the channels in result
            // order.
            rowAdapter.addAll(0, entry.getValue());

            HeaderItem header =
                    new HeaderItem(index, entry.getKey());

            mRowsAdapter.add(
                    new ListRow(header, rowAdapter));

            index++;
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    private class ItemClickedListener
            implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {

            if (item instanceof Channel) {

                Intent intent = new Intent(
                        getActivity(),
                        VideoDetailsActivity.class);

                // The channel is passed under the Movie extra key as a Serializable; items that
                // are not a Channel are ignored.
                intent.putExtra("Movie",
                        (Serializable) item);

                startActivity(intent);
            }
        }
    }
}
